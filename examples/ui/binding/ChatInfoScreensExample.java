package ui.binding;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viewmodel.ChatInfoViewModel;

/**
 * Inflates both screens into an activity and binds them to one shared view model, as the screens'
 * fragments would, then edits the view model the way the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoScreensExample {

    @Test
    public void bothScreensFollowOneViewModel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        activity.setContentView(content);
        ChatInfoViewModel vm = new ViewModelProvider(activity).get(ChatInfoViewModel.class);

        OpenChatInfoFragmentBinding openChat = OpenChatInfoFragmentBinding.inflate(activity.getLayoutInflater(), content, true);
        openChat.setViewModel(vm);
        ProfileInfoFragmentBinding profile = ProfileInfoFragmentBinding.inflate(activity.getLayoutInflater(), content, true);
        profile.setViewModel(vm);

        vm.getName().setValue("Weekend hikers");
        vm.getDescription().setValue("Trails near the city");
        vm.getSearchIncluded().setValue(true);
        vm.getDisplayName().setValue("Aki");

        System.out.println("open chat: " + openChat.nameEditText.getText() + " / " + openChat.descriptionEditText.getText()
                + " / searchable " + openChat.searchCheckBox.isChecked() + "; profile: " + profile.displayNameEditText.getText());
        assertEquals(2, content.getChildCount());
        assertEquals("Aki", profile.displayNameEditText.getText().toString());
    }
}
