/*
 * Renders employees as rows, each showing the full name, a one-letter round logo tinted with the
 * runtime primary color, and a function label in that color. The list is held by reference, so its
 * owner changes the contents and then asks the adapter to refresh. Taps are turned into the
 * clicked Employee and passed to the listener given at construction.
 */
package com.tordatix.clubapp.contract.employee_search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_model.Employee;

import java.util.List;

public final class EmpAdapter extends RecyclerView.Adapter<EmpAdapter.EmployeeViewHolder> {

    private Context context;
    private OnEmployeeClickListener onEmployeeClickListener;
    /**
     * This is the same list object the caller passed in, and the adapter never edits it, so after
     * a refresh the size and rows follow the owner's latest contents.
     */
    private List<Employee> employeeList;

    public EmpAdapter(Context context, List<Employee> employeeList, OnEmployeeClickListener listener) {
        this.context = context;
        this.employeeList = employeeList;
        this.onEmployeeClickListener = listener;
    }

    interface OnEmployeeClickListener {
        void onEmployeeClicked(Employee employee);
    }

    @Override
    public int getItemCount() {
        return employeeList.size();
    }

    @Override
    public void onBindViewHolder(final EmployeeViewHolder holder, final int position) {
        holder.nameTv.setText(employeeList.get(position).getFullName());

        // The round logo shows the first character of the first name; an empty first name leaves
        // it blank.
        String firstname = employeeList.get(position).getFirstname();
        holder.logoTv.setText(firstname.isEmpty() ? "" : firstname.substring(0,1));

        // MyEnv.colorPrimary is a color string read at runtime. If Color.parseColor rejects it,
        // the built-in colorPrimary resource is used instead, and the function text below gets the
        // same fallback.
        try {
            holder.logoIv.setColorFilter(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            holder.logoIv.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
        }

        try {
            holder.fctTv.setTextColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            holder.fctTv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }


    }


    @Override
    public EmployeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_employee, parent, false);

        return new EmployeeViewHolder(view);
    }


    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        private TextView logoTv, nameTv, fctTv;
        private ImageView logoIv;

        public EmployeeViewHolder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.nameTv);

            fctTv = view.findViewById(R.id.functionTv);

            logoTv = view.findViewById(R.id.logoTv);
            logoIv = view.findViewById(R.id.logoIv);

            // The position is read at click time, not captured at bind, so a recycled holder
            // reports its current row. NO_POSITION, as while the row is being removed, is ignored.
            view.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) onEmployeeClickListener.onEmployeeClicked(employeeList.get(pos));
            });
        }


    }

}
