/*
 * Checks that two fragments bound to different layouts share one view model. Each fragment
 * inflates its binding, gives it the view lifecycle and the activity-scoped ChatInfoViewModel, and
 * returns the root; the test sets the display name once and reads it back from the profile
 * screen's edit text.
 */
package ui.binding;

import static org.junit.Assert.assertEquals;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import viewmodel.ChatInfoViewModel;

/** Shows both screens from fragments, as an app does; a binding's root view holds it as its tag. */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoScreensExample {
    public static class OpenChatInfoFragment extends Fragment {
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            OpenChatInfoFragmentBinding binding = OpenChatInfoFragmentBinding.inflate(inflater, container, false);
            // Without a lifecycle owner the binding does not observe LiveData, so later display
            // name changes would not reach the views; the view's lifecycle stops observing when
            // the view is destroyed.
            binding.setLifecycleOwner(getViewLifecycleOwner());
            // Scoped to the activity, so both fragments get the same instance.
            binding.setViewModel(new ViewModelProvider(requireActivity()).get(ChatInfoViewModel.class));
            return binding.getRoot();
        }
    }

    public static class ProfileInfoFragment extends Fragment {
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ProfileInfoFragmentBinding binding = ProfileInfoFragmentBinding.inflate(inflater, container, false);
            binding.setLifecycleOwner(getViewLifecycleOwner());
            binding.setViewModel(new ViewModelProvider(requireActivity()).get(ChatInfoViewModel.class));
            return binding.getRoot();
        }
    }

    @Test
    public void bothScreensShowTheActivitysViewModel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment openChat = new OpenChatInfoFragment(), profile = new ProfileInfoFragment();
        // commitNow adds both fragments at once, so their views exist before the value is set.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, openChat).add(android.R.id.content, profile).commitNow();
        new ViewModelProvider(activity).get(ChatInfoViewModel.class).getDisplayName().setValue("Aki");
        // The root's tag is cast to the profile binding to reach its edit text.
        assertEquals("Aki", ((ProfileInfoFragmentBinding) profile.requireView().getTag()).displayNameEditText.getText().toString());
    }
}
