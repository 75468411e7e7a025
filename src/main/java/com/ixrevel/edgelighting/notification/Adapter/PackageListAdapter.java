/*
 * Shows one row per PackagesModel with its name, icon and a checkbox-style image, and lets the
 * user flip each entry's status. A tap on the image writes the new status through DatabaseHelper
 * first. Only when that update reports changed rows does the adapter change the in-memory model,
 * tell the CountListner and redraw the row. The list reference passed in is kept as is, so the
 * caller and the adapter share one list.
 */
package com.ixrevel.edgelighting.notification.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrevel.edgelighting.notification.Helper.DatabaseHelper;
import com.ixrevel.edgelighting.notification.Model.PackagesModel;
import com.ixrevel.edgelighting.notification.R;

import java.util.ArrayList;

public class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.PackageListHolder> {

    Context context;
    ArrayList<PackagesModel> packagesModelsList;
    CountListner countListner;
    DatabaseHelper databaseHelper;

    public PackageListAdapter(Context context , ArrayList<PackagesModel> packagesModels,CountListner countListner) {
        this.context = context;
        this.packagesModelsList = packagesModels;
        this.countListner = countListner;
        // One helper per adapter, reused by every row's click handler for its database update.
        databaseHelper = new DatabaseHelper(context);
    }

    @Override
    public PackageListHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new PackageListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.package_list_holder, parent, false));

    }

    @Override
    public void onBindViewHolder(PackageListHolder holder, int position) {

        PackagesModel packagesModel = packagesModelsList.get(position);

        holder.appName.setText(packagesModel.appName);
        holder.appIcon.setBackground(packagesModel.appIcon);
        holder.switchClick.setTag(null);

        // Status 0 shows the checked box and any other value the unchecked one; the click handler
        // relies on the same mapping when it redraws.
        holder.switchClick.setBackgroundResource(packagesModel.status == 0 ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_uncheck);
        holder.switchClick.setTag("Checked");

    }

    @Override
    public int getItemCount() {

        // A null list yields zero rows instead of failing.
        return packagesModelsList != null ? packagesModelsList.size() : 0;

    }

    public class PackageListHolder extends RecyclerView.ViewHolder {
        ImageView appIcon, switchClick;
        TextView appName;


        public PackageListHolder(View itemView) {

            super(itemView);

            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            switchClick = itemView.findViewById(R.id.switchClick);
            switchClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is looked up at click time because holders are recycled and
                    // their row changes between binds.
                    final PackagesModel packagesModel = packagesModelsList.get(getAdapterPosition());
                    // Any nonzero status maps to 0, so a status of 2 becomes 0, just as 1 does.
                    int newStatus = (packagesModel.status == 0? 1: 0);
                    long updatedRows= databaseHelper.updatePackage(newStatus,packagesModel.id);
                    // The model is changed only after the database reports a changed row, so a
                    // failed write leaves the row and the count untouched.
                    if(updatedRows>0){
                        // Going from 0 to 1 (checked to unchecked) calls onCountMinus; any other
                        // value is reset to 0 and calls onCountPlus.
                        if(packagesModel.status == 0) {

                            packagesModel.status = 1;
                            countListner.onCountMinus();
                        }
                        else {
                            packagesModel.status = 0;
                            countListner.onCountPlus();
                        }
                        packagesModelsList.set(getAdapterPosition(), packagesModel);
                        notifyItemChanged(getAdapterPosition());
                        switchClick.setBackgroundResource(packagesModel.status == 0 ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_uncheck);

                    }
                }
            });
        }

    }
    public interface CountListner{
        void onCountMinus();
        void onCountPlus();
    }


}
