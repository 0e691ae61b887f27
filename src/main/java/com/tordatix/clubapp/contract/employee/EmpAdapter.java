/*
 * Binds a list of Employee objects to rows of the view_employee layout in a RecyclerView. The list
 * is held by reference, so the caller changes it in place and then calls notifyDataSetChanged to
 * refresh the rows. Each row shows the full name, the job and an avatar letter, tinted with the
 * runtime primary colour, and a tap on a row hands the Employee at that position to the click
 * listener.
 */
package com.tordatix.clubapp.contract.employee;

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
    /**
     * The same list object the caller passed in; getItemCount, binding and clicks all read it
     * live, so changes appear only after notifyDataSetChanged.
     */
    private List<Employee> employeeList;
    private OnEmployeeClickListener onEmployeeClickListener;

    /**
     * Reports the Employee of a tapped row; the fragment forwards it to the presenter.
     */
    interface OnEmployeeClickListener{
        void onEmployeeClicked(Employee employee);
    }

    public EmpAdapter(Context context, List<Employee> employeeList, OnEmployeeClickListener onEmployeeClickListener){
        this.context = context;
        this.employeeList = employeeList;
        this.onEmployeeClickListener = onEmployeeClickListener;
    }

    @Override
    public int getItemCount() { return employeeList.size(); }

    @Override
    public void onBindViewHolder(EmployeeViewHolder employeeViewHolder, int position) {
        employeeViewHolder.nameTv.setText(employeeList.get(position).getFullName());
        employeeViewHolder.fctTv.setText(employeeList.get(position).getJob());
        // Takes the first character of the first name as the avatar letter; an empty first name
        // leaves the letter blank.
        String firstname = employeeList.get(position).getFirstname();
        employeeViewHolder.logoTv.setText(firstname.isEmpty() ? "" : firstname.substring(0, 1));
        // MyEnv.colorPrimary is parsed at bind time; if it is not a valid colour string,
        // parseColor throws and the packaged colorPrimary resource is used instead. The job text
        // below uses the same fallback.
        try {
            employeeViewHolder.logoIv.setColorFilter(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e){
            employeeViewHolder.logoIv.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
        }

        try {
            employeeViewHolder.fctTv.setTextColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e){
            employeeViewHolder.fctTv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public EmployeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_employee, viewGroup, false);
        return new EmployeeViewHolder(view);
    }

    //////////////////////////////////////////////////////
    // EmployeeViewHolder
    //////////////////////////////////////////////////////

    public class EmployeeViewHolder extends RecyclerView.ViewHolder{

        private TextView nameTv;
        private TextView fctTv;
        private TextView logoTv;
        private ImageView logoIv;

        public EmployeeViewHolder(View view){
            super(view);
            this.nameTv = view.findViewById(R.id.nameTv);
            this.fctTv = view.findViewById(R.id.functionTv);
            this.logoTv = view.findViewById(R.id.logoTv);
            this.logoIv = view.findViewById(R.id.logoIv);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION when the row was removed or the data
                    // changed before the next layout; returning then avoids calling get(-1).
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    onEmployeeClickListener.onEmployeeClicked(employeeList.get(position));
                }
            });
        }
    }

}
