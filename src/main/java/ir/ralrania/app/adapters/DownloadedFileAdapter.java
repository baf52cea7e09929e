/*
 * Adapter over a list of DownloadedFile that stays owned by the caller: the reference is kept, so
 * getItemCount and each bind read the list as it is then. Rows use the platform's one-line layout
 * and show only getName(), with no click handling.
 */
package ir.ralrania.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ralrania.app.model.DownloadedFile;

import java.util.ArrayList;

/**
 * Lists the names of the files in the download folder, one per row.
 */
public class DownloadedFileAdapter extends RecyclerView.Adapter<DownloadedFileAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<DownloadedFile> files;

    public DownloadedFileAdapter(Context context, ArrayList<DownloadedFile> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform's simple_list_item_1 layout holds a single TextView with id
        // android.R.id.text1; the holder looks it up once.
        View v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.name.setText(files.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so files added to it appear only after the
        // adapter is notified.
        return files.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
