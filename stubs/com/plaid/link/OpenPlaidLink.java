/*
 * STAND-IN for Plaid Link (the Plaid SDK and its service can't be had here): the called members
 * of the SDK in this folder, and LinkActivity, a plain screen standing in for Link. Link needs the
 * link token the page gave: without one it exits with INVALID_LINK_TOKEN. "Connect" ends with a
 * new random public token; the back key exits. Each step (OPEN, HANDOFF, EXIT) goes to the
 * registered event listener with the session's id.
 */
package com.plaid.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.activity.result.contract.ActivityResultContract;

import com.plaid.link.configuration.LinkTokenConfiguration;
import com.plaid.link.event.LinkEvent;
import com.plaid.link.result.LinkResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class OpenPlaidLink extends ActivityResultContract<LinkTokenConfiguration, LinkResult> {
    @Override
    public Intent createIntent(Context context, LinkTokenConfiguration configuration) {
        return new Intent(context, LinkActivity.class).putExtra("token", configuration.token);
    }

    @Override
    public LinkResult parseResult(int resultCode, Intent intent) {
        Intent data = intent != null ? intent : new Intent();
        String session = data.getStringExtra("link_session_id");
        if (resultCode == Activity.RESULT_OK && data.hasExtra("public_token")) {
            return new LinkResult.LinkSuccess(data.getStringExtra("public_token"), session);
        }
        return new LinkResult.LinkExit(data.getStringExtra("error_code"), data.getStringExtra("error_message"), session);
    }

    /** The Link screen: "Connect" links an account, the back key exits. */
    public static final class LinkActivity extends Activity {
        private final String session = UUID.randomUUID().toString();
        private Intent result;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String token = getIntent().getStringExtra("token");
            if (token == null || token.isEmpty()) {
                result = new Intent().putExtra("error_code", "INVALID_LINK_TOKEN").putExtra("error_message", "No link token was given");
                finish();
                return;
            }
            event("OPEN", null);
            Button connect = new Button(this);
            connect.setText("Connect");
            connect.setOnClickListener(v -> {
                result = new Intent().putExtra("public_token", "public-" + UUID.randomUUID());
                event("HANDOFF", null);
                finish();
            });
            setContentView(connect);
        }

        @Override
        public void finish() {
            if (result == null) {
                result = new Intent();
            }
            result.putExtra("link_session_id", session);
            if (!result.hasExtra("public_token")) {
                event("EXIT", result.getStringExtra("error_code"));
            }
            setResult(result.hasExtra("public_token") ? RESULT_OK : RESULT_CANCELED, result);
            super.finish();
        }

        private void event(String name, String errorCode) {
            try {
                JSONObject metadata = new JSONObject().put("link_session_id", session).put("error_code", errorCode)
                        .put("timestamp", String.valueOf(System.currentTimeMillis()));
                Plaid.linkEventListener.invoke(new LinkEvent(name, metadata));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
