/*
 * Shows two-factor entries as rows in a RecyclerView. setOtpList replaces the backing list and
 * redraws every row, and onBindViewHolder hands each entry to its holder. The holder remembers
 * that entry so its delete button can pass it back through the callback given to the adapter.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp.manage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.auth.otp.Otp
import mob.exchange.tech.conn.domain.models.auth.otp.OtpStatus

class OtpAdapter(
    private val deleteClickListener: (otp: Otp) -> Unit
) : RecyclerView.Adapter<OtpAdapter.OtpViewHolder>() {

    private val data: ArrayList<Otp> = ArrayList()

    /**
     * Views are looked up once, as constructor default values, so each holder searches its layout
     * only when it is created.
     */
    class OtpViewHolder(
        view: View,
        val deleteClickListener: (otp: Otp) -> Unit,
        private val type: TextView = view.findViewById(R.id.tv_type),
        private val name: TextView = view.findViewById(R.id.tv_name),
        private val status: TextView = view.findViewById(R.id.tv_status),
        private val btnDelete: TextView = view.findViewById(R.id.btn_delete)
    ) : RecyclerView.ViewHolder(view) {

        // Stays null until the first bind; a tap before then is ignored.
        var itemOtp: Otp? = null

        fun bind(otp: Otp) {
            itemOtp = otp
            name.text = otp.name
            // Only ACTIVE gets the active label and background; any other status gets the
            // not-active pair.
            if(otp.status == OtpStatus.ACTIVE) {
                status.text = status.context.getString(R.string.active)
                status.setBackgroundResource(R.drawable.bg_positive_rounded_2)
            } else {
                status.text = status.context.getString(R.string.not_active)
                status.setBackgroundResource(R.drawable.bg_text_primare_rounded_2)
            }
        }

        init {
            // Reads itemOtp at tap time, so a recycled holder reports the entry it was last bound
            // to.
            btnDelete.setOnClickListener {
                itemOtp?.let { deleteClickListener.invoke(it) }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtpViewHolder {
        return OtpViewHolder(
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_otp, parent, false),
            deleteClickListener = deleteClickListener
        )
    }

    override fun getItemCount(): Int {
        return data.size;
    }

    override fun onBindViewHolder(holder: OtpViewHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * Copies the given list into data, so later changes to the caller's list do not appear until
     * this is called again.
     */
    fun setOtpList(list: List<Otp>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

}
