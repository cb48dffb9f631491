/*
 * Shows an array of FileItem entries as a list of rows, each with an icon and a name. The adapter
 * keeps a LayoutInflater and the array it was given, and setFiles swaps in a new array and
 * redraws. getView reuses rows the list hands back, finding their views through a holder stored in
 * the row's tag.
 */
package app.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarix.jnotepad.pro.R;

import app.model.FileItem;

public class FileListAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    /**
     * The array is held as given, not copied; getCount reads its length, so it is expected to be
     * non-null whenever the list asks for rows.
     */
    private FileItem[] files;

    public FileListAdapter(final Context context, final FileItem[] files)
    {
        inflater = LayoutInflater.from(context);
        this.files = files;
    }

    public void setFiles(final FileItem[] files)
    {
        this.files = files;
        // Makes the list ask for the count and the rows again, so the new array shows at once.
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return files.length;
    }

    @Override
    public Object getItem(int i)
    {
        return files[i];
    }

    @Override
    public long getItemId(int i)
    {
        // The id is just the position, so an id names a row only until the array changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        final ItemHolder holder;
        // A null view means there is no row to reuse, so a new one is inflated and its child views
        // are looked up once.
        if (view == null)
        {
            view = inflater.inflate(R.layout.browse_list_item, viewGroup, false);
            holder = new ItemHolder(view);
            view.setTag(R.id.view_holder, holder);
        }
        else
        {
            // A reused row was inflated by this adapter, so its tag under the same key holds an
            // ItemHolder.
            holder = (ItemHolder) view.getTag(R.id.view_holder);
        }

        final FileItem file = files[i];
        holder.setThumbnail(file.getIconResId());
        holder.setName(file.getName());

        return view;
    }


    private static final class ItemHolder
    {
        private final ImageView thumbnail;
        private final TextView nameView;

        public ItemHolder(final View view)
        {
            thumbnail = view.findViewById(R.id.image_thumbnail);
            nameView = view.findViewById(R.id.text_name);
        }        

        public void setThumbnail(final int resourceId)
        {
            thumbnail.setImageResource(resourceId);
        }

        public void setName(final String name)
        {
            nameView.setText(name);
        }
    }
}
