package com.pelsator.engime16.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsator.engime16.Glob;
import com.pelsator.engime16.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class FragmentOldLeaveReq extends Fragment {
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.fragment_old_leave_req, container, false);
        loadLeaveRequests();
        return listView;
    }

    // The pager's adapter shows the menu of the page whose tab is selected.
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && listView != null) {
            loadLeaveRequests();
        }
    }

    void loadLeaveRequests() {
        final Activity activity = getActivity();
        if (!Glob.isOnline(activity)) {
            Glob.netNotAvail(activity);
            return;
        }
        new Thread(() -> {
            List<String> rows = null;
            try (Scanner scanner = new Scanner(new URL(Glob.GetLeave_Result).openStream(), "UTF-8")) {
                JSONArray requests = new JSONArray(scanner.useDelimiter("\\A").next());
                rows = new ArrayList<>();
                for (int i = 0; i < requests.length(); i++) {
                    JSONObject request = requests.getJSONObject(i);
                    rows.add(request.getString("FromDate") + " - " + request.getString("ToDate") + "\n"
                            + request.getString("Reason") + "\n" + request.getString("Status"));
                }
            } catch (IOException | JSONException e) {
                Log.e(Glob.TAG, "GetLeave_Result", e);
            }
            final List<String> result = rows;
            activity.runOnUiThread(() -> {
                if (result == null) {
                    Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show();
                } else {
                    listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, result));
                }
            });
        }).start();
    }
}
