/*
 * Turns the server's reply to a marketing check into a flexible two-button dialog. onResponse
 * takes the first JSON object of the reply. It requires a two-item question array, and left and
 * right arrays of three items each whose first items are action ids known to ActionsManager. It
 * then packs the question id and text, plus each button's id, text and data, into a Bundle and
 * starts SAActivityDialog in a new task. Server error lists are ignored silently, while an empty
 * reply is reported through onError as a tracked error.
 */
package sa.calralio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.peldetra.SAActivityDialog;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.User;
import sa.welrolor.ActionsManager;
import sa.welrolor.TrackingManager;

public class CheckMarketingListener implements IDataResponseEventListener {
    @Override
    public void onResponse(ArrayList<?> response) {
        Context context = ApplicationState.getAppContext();
        // A User.ServerErrorList is dropped without tracking; only an empty ordinary list reaches
        // onError.
        if (response instanceof User.ServerErrorList) {
            return;
        }

        if (response.size() == 0) {
            onError();
            return;
        }

        JSONObject responseJson = (JSONObject) response.get(0);
        ArrayList<String> impButtons = ActionsManager.getActionsByVersion();


        if (responseJson != null && responseJson.has("question") && responseJson.has("left") && responseJson.has("right")) {
            try {
                // getJSONArray throws JSONException when a key holds something other than an
                // array, which ends in the catch below with no dialog.
                JSONArray question = responseJson.getJSONArray("question");
                JSONArray left = responseJson.getJSONArray("left");
                JSONArray right = responseJson.getJSONArray("right");

//                skip the dialog if the received json is malformed or has unknown actions
                if (question.length() != 2 || left.length() != 3 || right.length() != 3 || !impButtons.contains(left.getString(0)) || !impButtons.contains(right.getString(0))) {
                    return;
                }
                // A Z_11 action on either button is allowed only in one specific app package; in
                // any other package the dialog is skipped.
                if (!context.getPackageName().equals("com.wellazo.dividend") && (left.getString(0).equals("Z_11") || right.getString(0).equals("Z_11"))) {
                    return;
                }

                Intent intent = new Intent(context, SAActivityDialog.class);
                Bundle bundle = new Bundle();
                bundle.putInt(SAActivityDialog.KEY_DIALOG_TYPE, SAActivityDialog.DIALOG_TYPE_FLEXIBLE);

                bundle.putString("questionId", question.getString(0));
                bundle.putString("questionText", question.getString(1));

                bundle.putString("btnLeftId", left.getString(0));
                bundle.putString("btnLeftText", left.getString(1));
                bundle.putString("btnLeftData", left.getString(2));

                bundle.putString("btnRightId", right.getString(0));
                bundle.putString("btnRightText", right.getString(1));
                bundle.putString("btnRightData", right.getString(2));


                intent.putExtras(bundle);
                // An application context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onError() {
        TrackingManager.trackEvent("popup_?", "error");

    }
}
