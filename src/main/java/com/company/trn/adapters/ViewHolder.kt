/*
 * Inflates one chat-list row from template_message and looks up its child views once, so binding
 * code can set text, photo and read-state icons without repeated lookups. The nullable
 * onOpenChatListener is kept here so ViewHolderBindListener can reach it when a row is clicked.
 */
package com.company.trn.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.company.trn.R
import com.company.trn.interface_.OnOpenChatListener

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Inflated with attachToRoot false, since RecyclerView attaches the row to its parent itself.
 */
class ViewHolder(inflater: LayoutInflater,val onOpenChatListener: OnOpenChatListener?,parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.template_message,parent,false)) {
    var name : TextView = itemView.findViewById(R.id.name_id)
    var lastMessage : TextView = itemView.findViewById(R.id.lastMessage_id)
    var time : TextView = itemView.findViewById(R.id.time_id)
    var photo : CircleImageView = itemView.findViewById(R.id.photo_id)
    var noReadSend : ImageView = itemView.findViewById(R.id.noReadSend_id)
    var noRead : ImageView = itemView.findViewById(R.id.noRead_id)
    var readSend : ImageView = itemView.findViewById(R.id.readSend_id)
    var mainLayout : RelativeLayout = itemView.findViewById(R.id.mainLayout_id)
}
