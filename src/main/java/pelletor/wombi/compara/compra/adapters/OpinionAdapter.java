/*
 * Turns a list of Opinion reviews into RecyclerView rows. onCreateViewHolder inflates one
 * itemopinion layout per row and caches its five TextViews in a MyViewHolder, and onBindViewHolder
 * copies the Opinion at the row's position into them. getItemCount reads the list size on each
 * call, so the adapter and the caller share one list.
 */
package pelletor.wombi.compara.compra.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pelletor.wombi.compara.compra.R;
import pelletor.wombi.compara.compra.objects.Opinion;

import java.util.List;

/**
 * Binds Opinion rows from the itemopinion layout. The caller's list is held by reference, so
 * changes to it need a notify call.
 */
public class OpinionAdapter extends RecyclerView.Adapter<OpinionAdapter.MyViewHolder> {

    /**
     * Backs every position: getItemCount and onBindViewHolder both read it, so a position past its
     * size would make get throw.
     */
    private List<Opinion> opinionList;

    /**
     * Looks up the five text fields once per inflated row, so binding a recycled row only sets
     * text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date, puntuacion, version, datefinished, description;

        public MyViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            puntuacion = view.findViewById(R.id.puntuacion);
            version = view.findViewById(R.id.version);
            datefinished = view.findViewById(R.id.datefinished);
            description = view.findViewById(R.id.description);
        }
    }

    /**
     * The context argument is not kept; only the list reference is stored.
     */
    public OpinionAdapter(Context context, List<Opinion> opinionList) {
        this.opinionList = opinionList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, but parent is
        // still passed so the layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemopinion, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Opinion opinion = opinionList.get(position);
        holder.date.setText(opinion.getDate());
        holder.puntuacion.setText(opinion.getPuntuacion());
        holder.version.setText(opinion.getVersion());
        holder.datefinished.setText(opinion.getDatefinished());
        holder.description.setText(opinion.getDescription());
    }

    @Override
    public int getItemCount() {
        return opinionList.size();
    }
}
