/*
 * Binds MessageData conversation rows into a RecyclerView. Each bind loads the photo with Picasso
 * and sets the name and last message. It formats the time by age and shows one of three
 * read-status indicators. The status depends on whether the last message came from userId and on
 * the "0"/"1" read flag. A ViewHolderBindListener carrying the current item is then attached to
 * the row.
 */
package com.company.trn.adapters

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.company.trn.interface_.OnOpenChatListener
import com.squareup.picasso.Picasso
import java.util.ArrayList
import java.util.Calendar

class MessageAdapter(val list: ArrayList<MessageData>, private val onOpenChatListener: OnOpenChatListener?, private val userId: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        with(holder as ViewHolder) {

            val item = list[position]

            Picasso.get().load(item.photo).into(holder.photo)

            holder.name?.text = item.name

            holder.lastMessage?.text = item.lastMessage

            // An earlier day of the current year: day and month; an earlier year: full date; today: time only
            val now = Calendar.getInstance()
            val sent = Calendar.getInstance().apply { timeInMillis = item.time }
            // For example, day 41 against day 40 in the same year gives "d MMMM". The same day of
            // the year in a different year falls to the next branch, giving the full date.
            if(now.get(Calendar.DAY_OF_YEAR) != sent.get(Calendar.DAY_OF_YEAR) && now.get(Calendar.YEAR) == sent.get(Calendar.YEAR)){
                holder.time?.text = DateFormat.format("d MMMM", item.time).toString()
            } else if (now.get(Calendar.YEAR) != sent.get(Calendar.YEAR)){
                holder.time?.text = DateFormat.format("dd.MM.yyyy", item.time).toString()
            } else {
                holder.time?.text = DateFormat.format("HH:mm", item.time).toString()
            }

            // Own unread message shows noReadSend, and own read message shows readSend. Another
            // user's unread message shows noRead, and their read message hides all three. Any read
            // value other than "0" or "1" leaves the visibilities as they were.
            if(item.lastMessageFrom == userId && item.read == "0") {
                holder.noReadSend?.visibility = View.VISIBLE
                holder.noRead?.visibility = View.GONE
                holder.readSend?.visibility = View.GONE
            } else if(item.lastMessageFrom == userId && item.read == "1") {
                holder.noReadSend?.visibility = View.GONE
                holder.noRead?.visibility = View.GONE
                holder.readSend?.visibility = View.VISIBLE
            } else if(item.lastMessageFrom != userId && item.read == "0") {
                holder.noReadSend?.visibility = View.GONE
                holder.noRead?.visibility = View.VISIBLE
                holder.readSend?.visibility = View.GONE
            } else if(item.lastMessageFrom != userId && item.read == "1") {
                holder.noReadSend?.visibility = View.GONE
                holder.noRead?.visibility = View.GONE
                holder.readSend?.visibility = View.GONE
            }

            // A fresh listener is created on every bind so a recycled row opens the right item.
            holder.mainLayout?.setOnClickListener(ViewHolderBindListener(this, item))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context), onOpenChatListener, parent)
    }

}
