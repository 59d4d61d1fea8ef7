package com.pelsator.engime16.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pelsator.engime16.Glob;
import com.pelsator.engime16.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FragmentNewLeaveReq extends Fragment {
    EditText edtFromDate, edtToDate, edtReason;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_leave_req, container, false);
        edtFromDate = view.findViewById(R.id.fromDate);
        edtToDate = view.findViewById(R.id.toDate);
        edtReason = view.findViewById(R.id.reason);
        view.findViewById(R.id.send).setOnClickListener(v -> sendLeaveRequest());
        return view;
    }

    void sendLeaveRequest() {
        final Activity activity = getActivity();
        for (EditText field : new EditText[]{edtFromDate, edtToDate, edtReason}) {
            if (field.getText().toString().trim().isEmpty()) {
                Toast.makeText(activity, getString(R.string.enter_field, field.getHint()), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!Glob.isOnline(activity)) {
            Glob.netNotAvail(activity);
            return;
        }
        final String fromDate = edtFromDate.getText().toString();
        final String toDate = edtToDate.getText().toString();
        final String reason = edtReason.getText().toString();
        new Thread(() -> {
            boolean sent = false;
            try {
                String body = "FromDate=" + URLEncoder.encode(fromDate, "UTF-8")
                        + "&ToDate=" + URLEncoder.encode(toDate, "UTF-8")
                        + "&Reason=" + URLEncoder.encode(reason, "UTF-8");
                HttpURLConnection conn = (HttpURLConnection) new URL(Glob.LeaveRequest_Form).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                sent = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                conn.disconnect();
            } catch (IOException e) {
                Log.e(Glob.TAG, "LeaveRequest_Form", e);
            }
            final boolean ok = sent;
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, ok ? R.string.sent : R.string.send_failed, Toast.LENGTH_SHORT).show();
                if (ok) {
                    edtFromDate.setText("");
                    edtToDate.setText("");
                    edtReason.setText("");
                }
            });
        }).start();
    }
}
