/*
 * Shows recently opened files in a list that follows a LiveData from a RecentsViewModel scoped to
 * this fragment, switching to an empty-state text when the list is null or empty. Tapping an entry
 * opens it in the editor if it is still a regular file; otherwise an alert is shown and the entry
 * is removed through the view model. A menu action asks for confirmation and then resets every
 * stored open time through RecentFilesRepository. Each tap logs a browse_select analytics event.
 */
package app.browse;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wellarix.jnotepad.activity.EditActivity;
import com.wellarix.jnotepad.ad.AdManager;
import com.wellarix.jnotepad.db.room.entity.NoteEntity;
import com.wellarix.jnotepad.pro.R;

import app.ui.drawer.NavDrawerFragment;
import app.repository.RecentFilesRepository;
import app.viewmodel.RecentsViewModel;
import app.view.list.RecentFilesAdapter;

import java.io.File;
import java.util.List;

public class RecentsFragment extends NavDrawerFragment implements AdManager.AdListener {

    private RecentsViewModel viewModel;
    private Observer<List<NoteEntity>> recentsObserver;
    private LiveData<List<NoteEntity>> recentsLiveData;
    private AlertDialog clearHistoryDialog = null;
    private FirebaseAnalytics analytics;
    private AdManager adManager = null;

    /**
     * Built once and reused; only OK acts, while Cancel has no listener and just closes the
     * dialog.
     */
    private void showClearHistoryDialog() {
        if (clearHistoryDialog == null) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // A new repository is built on each confirm from the activity's
                            // application.
                            RecentFilesRepository repository = new RecentFilesRepository(getActivity().getApplication());
                            repository.resetAllOpenTimes();
                            break;
                        default:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage("Clear all history of recent files?");
            builder.setPositiveButton("OK", onClickListener);
            builder.setNegativeButton("Cancel", null);

            clearHistoryDialog = builder.create();
        }

        clearHistoryDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismisses the cached dialog when the screen stops; it is shown again from the cache next
        // time.
        if (clearHistoryDialog != null) {
            clearHistoryDialog.dismiss();
        }
        if (adManager != null) {
            adManager.loadAd();
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called here.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched at attach time, before any view exists, so the item click listener can log
        // events.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The clear action is handled and still passed on; the superclass result is returned.
            case R.id.action_clear_all:
                showClearHistoryDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recents, container, false);
        final TextView noDataView = view.findViewById(R.id.no_data);
        final RecyclerView recyclerView = view.findViewById(R.id.list);
        final RecentFilesAdapter adapter = new RecentFilesAdapter(requireContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        adapter.setOnItemClickListener(new RecentFilesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecentFilesAdapter adapter, View view, int position, long id) {
                NoteEntity note = adapter.getFile(position);

                File file = new File(note.getPath());
                String msg;
                String itemId;

                // Stale entries, whose path is missing or is now a folder, get an alert and are
                // removed through the view model; a regular file opens through
                // EditActivity.newEditIntent.
                if (!file.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    msg = "File " + file.getName() + " does not exist.";
                    builder.setMessage(msg);
                    builder.show();

                    viewModel.removeRecentFile(file.getAbsolutePath());
                    itemId = "recent_item_not_exist";
                } else if (file.isDirectory()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    msg = "File " + file.getName() + " does not exist.";
                    builder.setMessage(msg);
                    builder.show();

                    viewModel.removeRecentFile(file.getAbsolutePath());
                    itemId = "recent_item_folder";
                } else {
                    RecentsFragment.this.startActivity(EditActivity.newEditIntent(requireContext(), file));
                    itemId = "recent_item_file";
                }

                // One event per tap; item_id records which of the three branches ran.
                Bundle params = new Bundle();
                params.putString("item_type", "browse_item");
                params.putString("item_id", itemId);
                analytics.logEvent("browse_select", params);
            }
        });

        recentsObserver = new Observer<List<NoteEntity>>() {
            @Override
            public void onChanged(List<NoteEntity> notes) {
                // Null and empty lists both count as no data; the adapter is updated only when
                // there are entries, so it keeps its last list while hidden.
                if (notes == null || notes.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setFiles(notes);
                }
            }
        };

        // The view model is scoped to this fragment. The observer below is tied to this view's
        // lifecycle, so it is removed when the view is destroyed.
        viewModel = ViewModelProviders.of(this).get(RecentsViewModel.class);
        recentsLiveData = viewModel.getRecentFiles();
        recentsLiveData.observe(getViewLifecycleOwner(), recentsObserver); // Trigger recentsObserver when data changes

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recents, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
