/*
 * Builds a horizontal strip of stories and refreshes it by replacing the whole adapter with a
 * fresh database query whenever the fragment resumes or a delete is reported. Nothing caches the
 * list between loads.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmelin.android.R;
import com.calmelin.android.db.InstaDatabase;
import com.calmelin.android.ui.main.MainActivty;

/**
 * The home list: every stored story through StoryAdapter, reloaded on resume and after a delete.
 * Its new post button opens MainActivty's story dialog.
 */
public class HomeFragment extends Fragment implements StoryDeleteListener {

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = view.findViewById(R.id.storiesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        view.findViewById(R.id.newPost).setOnClickListener(new View.OnClickListener() {
            // The cast requires the hosting activity to be MainActivty; hosted by any other
            // activity, the click throws ClassCastException.
            @Override
            public void onClick(View v) {
                ((MainActivty) getActivity()).showStoryDialog();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up stories added or edited on other screens once the
        // user comes back.
        loadStories();
    }

    @Override
    public void onStoryDeleted() {
        loadStories();
    }

    private void loadStories() {
        // getStories is called directly in a lifecycle callback, so the read happens on the main
        // thread before the adapter is set; passing this lets StoryAdapter call onStoryDeleted and
        // trigger the next reload.
        recyclerView.setAdapter(new StoryAdapter(getActivity(),
                InstaDatabase.getInstance(getActivity()).getInstaDao().getStories(), this));
    }
}
