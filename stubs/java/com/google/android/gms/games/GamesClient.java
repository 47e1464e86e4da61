// Stand-in for the games client: the activation hint is what the Intent that started the activity carries.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private final Activity mActivity;

    GamesClient(Activity activity) { mActivity = activity; }

    public Task<Bundle> getActivationHint() { return Tasks.forResult(mActivity.getIntent().getExtras()); }
}
