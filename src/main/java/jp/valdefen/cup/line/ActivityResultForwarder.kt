/*
 * Passes an activity result on to LineClient, then removes the login fragment held in the shared
 * reference (tag "CupLineClient") from the login task's activity.
 */
package jp.valdefen.cup.line

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import jp.valdefen.cup.core.OnActivityResultListener
import jp.valdefen.cup.core.SnsLoginFragment
import kotlin.jvm.internal.Ref

class ActivityResultForwarder(private val client: LineClient,
                              private val fragmentRef: Ref.ObjectRef<SnsLoginFragment?>,
                              private val loginTask: LineClient.LoginTask) : OnActivityResultListener
{
    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        client.onActivityResult(requestCode, resultCode, data)
        // This runs only after the client has handled the result and told its login listener. The
        // reference must be non-null, and the task's activity must be a FragmentActivity.
        fragmentRef.element!!.removeFragment(loginTask.activity as FragmentActivity, "CupLineClient")
    }
}
