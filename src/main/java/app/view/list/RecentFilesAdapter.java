/*
 * Shows recent notes from NoteEntity records in a RecyclerView, each row with a file icon, the
 * file name and its parent folder. The list starts empty and is replaced as a whole by setFiles.
 * Each row's holder keeps its views and stores itself in the row's tag, so a click can find its
 * position and pass it to the listener. Folders under external storage are shown relative to that
 * storage root with an "Internal Storage: " prefix.
 */
package app.view.list;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellarix.jnotepad.app.MainApplication;
import com.wellarix.jnotepad.db.room.entity.NoteEntity;
import com.wellarix.jnotepad.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentFilesAdapter extends RecyclerView.Adapter<RecentFilesAdapter.RecentFileHolder>
{
    private final LayoutInflater inflater;
    /**
     * Read once when the adapter is built; bind compares each parent folder with this prefix.
     */
    private final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    private OnItemClickListener listener;
    private List<NoteEntity> files;

    public RecentFilesAdapter(final Context context)
    {
        inflater = LayoutInflater.from(context);
        listener = null;
        // Starts with an empty list, so getItemCount returns 0 until setFiles is called.
        files = new ArrayList<>(0);
    }

    public NoteEntity getFile(final int position)
    {
        return files.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public void setFiles(List<NoteEntity> files)
    {
        this.files = files;
        // Redraws every row, since there is no record of which entries changed.
        notifyDataSetChanged();
    }

    @Override
    public RecentFileHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new RecentFileHolder(inflater.inflate(R.layout.recent_list_item, parent, false));
    }

    @Override
    public int getItemCount()
    {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecentFileHolder viewHolder, int position)
    {
        if ( files.isEmpty() )
            viewHolder.showEmpty();
        else
            viewHolder.bind(files.get(position), position);
    }

    public class RecentFileHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final ImageView thumbnail;
        private final TextView nameView;
        private final TextView pathView;
        private final View divider;

        private RecentFileHolder(View view)
        {
            super(view);

            divider = view.findViewById(R.id.divider);
            thumbnail = view.findViewById(R.id.image_thumbnail);
            nameView = view.findViewById(R.id.text_name);
            pathView = view.findViewById(R.id.text_path);

            // The click handler gets the row view, and this tag is how it finds the holder and its
            // current position.
            view.setTag(this); // Store the holder itself in tag
            view.setOnClickListener(this);
        }

        public void showEmpty()
        {
            nameView.setText(R.string.no_recent_files);
        }

        public void bind(final NoteEntity file, int position)
        {
            final File fileEntry = new File(file.getPath());
            String path = fileEntry.getParent();
            // With a root of /storage/emulated/0, the parent /storage/emulated/0/Docs becomes
            // "/Docs" and then "Internal Storage: /Docs"; a file right in the root leaves an empty
            // rest, which becomes "/". Other folders are shown as full paths.
            if ( path.startsWith(storageRoot) )
            {
                path = path.substring(storageRoot.length());
                if ( path.isEmpty() )
                    path = "/";
                path = "Internal Storage: " + path;
            }

            // Hiding the divider on the first row means lines show only between rows.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            // MainApplication.getFileIcon chooses the icon resource from the File built out of the
            // stored path.
            thumbnail.setImageResource(MainApplication.getFileIcon(fileEntry));
            nameView.setText(fileEntry.getName());
            pathView.setText(path);
        }

        @Override
        public void onClick(View view)
        {
            // Clicks are ignored until a listener is set.
            if ( listener == null )
                return;
            final RecentFileHolder holder = (RecentFileHolder) view.getTag();
            // getAdapterPosition gives the row's position at the time of the click, not at bind
            // time, so the listener can pass it to getFile.
            listener.onItemClick(RecentFilesAdapter.this, view, holder.getAdapterPosition(), holder.getItemId());
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(RecentFilesAdapter adapter, View view, int position, long id);
    }
}
