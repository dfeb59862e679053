/*
 * Shows chat messages in a RecyclerView, drawing each one as either an own bubble or an incoming
 * bubble inside the same row layout. onCreateViewHolder inflates one layout for every row.
 * onBindViewHolder picks the side by comparing the message's id with myId, then hides the other
 * bubble and its time. The list is held by reference, so rows follow whatever the caller puts in
 * it once the adapter is notified.
 */
package com.company.trn.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;
import com.daasuu.bl.BubbleLayout;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter {

    /* массив данных с сервера */
    public ArrayList<ChatMessage> messagesList;
    public Context context;

    /**
     * Keeps both bubbles of one row so binding can toggle them without new lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final BubbleLayout send;
        public final BubbleLayout sender;
        public final TextView textSend;
        public final TextView textSender;
        public final TextView messageSendTime;
        public final TextView messageSenderTime;

        public ViewHolder(@NonNull View v) {
            super(v);

            send = v.findViewById(R.id.send);
            sender = v.findViewById(R.id.sender);
            textSend = v.findViewById(R.id.text_send);
            messageSendTime = v.findViewById(R.id.message_send_time);
            TextView sendExtra = v.findViewById(R.id.send_extra);
            textSender = v.findViewById(R.id.text_sender);
            messageSenderTime = v.findViewById(R.id.message_sender_time);
            TextView senderExtra = v.findViewById(R.id.sender_extra);
        }

    }

    /**
     * Leaves context and messagesList null; getItemCount and row creation need both set before the
     * list is shown.
     */
    public ChatAdapter() {}

    public ChatAdapter(Context context, ArrayList<ChatMessage> messagesList) {
        this.context = context;
        this.messagesList = messagesList;
    }

    @NonNull
    public ChatAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_message_sent, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder v = (ViewHolder) holder;
        ChatMessage message = messagesList.get(position);
        // Rows are reused, so everything is hidden first; without this, a reused row could show
        // both the old side and the new one.
        v.send.setVisibility(View.GONE);
        v.sender.setVisibility(View.GONE);
        v.messageSendTime.setVisibility(View.GONE);
        v.messageSenderTime.setVisibility(View.GONE);
        // message.id must be non-null here. Equal ids mean the current user sent the message, so
        // it fills the send bubble; any other message fills the sender bubble.
        if (message.id.equals(message.myId)) {
            v.textSend.setText(message.messageText);
            // HH:mm gives a 24-hour clock without seconds, for example 14:05.
            v.messageSendTime.setText(DateFormat.format("HH:mm", message.messageTime));
            v.messageSendTime.setVisibility(View.VISIBLE);
            v.send.setVisibility(View.VISIBLE);
        } else {
            v.textSender.setText(message.messageText);
            v.messageSenderTime.setText(DateFormat.format("HH:mm", message.messageTime));
            v.messageSenderTime.setVisibility(View.VISIBLE);
            v.sender.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }

}
