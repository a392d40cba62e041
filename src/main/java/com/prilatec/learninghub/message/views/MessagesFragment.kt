/*
 * Shows one mailbox at a time in a single RecyclerView, swapping its adapter between the inbox and
 * the sent box. More rows are paged in as the last row scrolls into view. showingSent, page, total
 * and loading are shared by the scroll listener, load and act, and each reads showingSent to pick
 * its list, endpoint and adapter. Bulk actions post the selected ids with an action name and
 * reload page one on success. The header icons belong to the hosting activity: they are shown here
 * and hidden when the view is destroyed.
 */
package com.prilatec.learninghub.message.views

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.InboxMessageAdapter
import com.prilatec.learninghub.adapters.OnSwipeToDeleteListener
import com.prilatec.learninghub.adapters.SentboxMessageAdapter
import com.prilatec.learninghub.listeners.MessageAdapterListener
import com.prilatec.learninghub.listeners.SwipeToDeleteCallback
import com.prilatec.learninghub.message.viewmodels.MessageViewModel
import com.prilatec.learninghub.models.inbox.Email
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.Utils
import org.json.JSONArray
import org.json.JSONObject
import com.prilatec.learninghub.models.sentbox.Email as SentEmail

/**
 * The inbox and the sent box, a page at a time. The shell's header icons select all rows and mark the
 * selected ones read or unread or delete them; a swipe or a row's delete button deletes one, and a
 * tap opens the message.
 */
class MessagesFragment : Fragment(), MessageAdapterListener, OnSwipeToDeleteListener {
    private lateinit var messageViewModel: MessageViewModel
    private lateinit var labelMap: HashMap<String, String>
    private val inbox = ArrayList<Email>()
    private val sent = ArrayList<SentEmail>()
    private lateinit var inboxAdapter: InboxMessageAdapter
    private lateinit var sentAdapter: SentboxMessageAdapter
    /**
     * Says which box is shown. Every handler reads it to choose the list, the adapter and the
     * endpoint.
     */
    private var showingSent = false
    /**
     * The last page loaded successfully. The scroll listener asks for page + 1.
     */
    private var page = 1
    /**
     * The server's count of messages in the current box. Paging stops once the shown list holds
     * this many.
     */
    private var total = 0
    /**
     * Stays true while a request is pending, so further scrolling does not start a second load.
     */
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        labelMap = Utils.getLabelMap(requireActivity())
        messageViewModel = ViewModelProvider(this)[MessageViewModel::class.java]
        // Each adapter holds the same list this fragment fills, so adding rows and then notifying
        // is enough to redraw them.
        inboxAdapter = InboxMessageAdapter(requireActivity(), inbox, null, this, this)
        sentAdapter = SentboxMessageAdapter(requireActivity(), sent, null, this)
        val list = view.findViewById<RecyclerView>(R.id.rvMessages)
        val layoutManager = LinearLayoutManager(requireActivity())
        list.layoutManager = layoutManager
        // A swipe deletes through the same path as a row's delete button.
        ItemTouchHelper(object : SwipeToDeleteCallback(requireActivity()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                onDeleteItemClick(viewHolder.adapterPosition, "delete")
            }
        }).attachToRecyclerView(list)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val shown = if (showingSent) sent.size else inbox.size
                // For example, with 20 rows shown and total 45, reaching row 19 loads page + 1.
                // Once 45 rows are held, shown < total fails and paging stops.
                if (!loading && shown < total && layoutManager.findLastVisibleItemPosition() == shown - 1) {
                    load(page + 1)
                }
            }
        })
        view.findViewById<TextView>(R.id.tvInbox).apply { text = labelMap["inbox"] }.setOnClickListener { show(false) }
        view.findViewById<TextView>(R.id.tvSent).apply { text = labelMap["sent"] }.setOnClickListener { show(true) }
        view.findViewById<Button>(R.id.btnNewMessage).apply { text = labelMap["new_message"] }.setOnClickListener {
            startActivityForResult(Intent(requireActivity(), NewMessageActivity::class.java), AppConstants.MESSAGES_UPDATED)
        }
        // Select all acts on whichever adapter is currently showing.
        headerIcon(R.id.imgSelectAll) { if (showingSent) sentAdapter.selectAll() else inboxAdapter.selectAll() }
        // Each bulk action sends the ids selected at the moment of the tap. act warns instead when
        // none are selected.
        headerIcon(R.id.imgReadAll) { act("read", selectedIds()) }
        headerIcon(R.id.imgUnreadAll) { act("unread", selectedIds()) }
        headerIcon(R.id.imgDeleteAll) { act("delete", selectedIds()) }
        show(false)
    }

    private fun headerIcon(id: Int, action: () -> Unit) {
        // These icons are in the activity's layout, not in this fragment's view, so they are found
        // through requireActivity().
        requireActivity().findViewById<ImageView>(id).apply { visibility = View.VISIBLE }.setOnClickListener { action() }
    }

    override fun onDestroyView() {
        // Hides the shared header icons so that the activity's other screens do not show them.
        for (id in listOf(R.id.imgSelectAll, R.id.imgReadAll, R.id.imgUnreadAll, R.id.imgDeleteAll)) {
            requireActivity().findViewById<ImageView>(id).visibility = View.GONE
        }
        super.onDestroyView()
    }

    /** Shows the inbox or the sent box from its first page; the read and unread icons are the inbox's. */
    private fun show(sentBox: Boolean) {
        showingSent = sentBox
        requireActivity().findViewById<ImageView>(R.id.imgReadAll).visibility = if (sentBox) View.GONE else View.VISIBLE
        requireActivity().findViewById<ImageView>(R.id.imgUnreadAll).visibility = if (sentBox) View.GONE else View.VISIBLE
        // The RecyclerView stays the same and only its adapter is swapped. load(1) then replaces
        // the list being shown.
        requireView().findViewById<RecyclerView>(R.id.rvMessages).adapter = if (sentBox) sentAdapter else inboxAdapter
        load(1)
    }

    private fun load(page: Int) {
        loading = true
        val body = JSONObject().put("page", page.toString())
        if (showingSent) {
            messageViewModel.getSentMessage(body).observe(viewLifecycleOwner) { box ->
                loading = false
                // A null reply means the request failed, and the list is left as it was.
                if (box == null) return@observe failed()
                // Page 1 replaces the list, while later pages append to it.
                if (page == 1) sent.clear()
                sent.addAll(box.emails.orEmpty())
                // page moves forward only on success, so after a failure the next scroll retries
                // the same page.
                this.page = page
                // The sent box reports its total in totalCount. A missing inbox total counts as 0,
                // which stops further paging.
                total = box.totalCount
                sentAdapter.notifyDataSetChanged()
            }
        } else {
            messageViewModel.getMessage(body).observe(viewLifecycleOwner) { box ->
                loading = false
                if (box == null) return@observe failed()
                if (page == 1) inbox.clear()
                inbox.addAll(box.emails.orEmpty())
                this.page = page
                total = box.totalEmail ?: 0
                inboxAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun failed() {
        Toast.makeText(requireActivity(), labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
    }

    /** The inbox rows' ids, or the sent mails' ids, of the selected messages. */
    private fun selectedIds(): List<String?> =
        if (showingSent) sent.filter { it.isSelected }.map { it.mailId } else inbox.filter { it.isSelected }.map { it.id }

    /** Marks the messages read or unread, or deletes them, then shows the box again. */
    private fun act(action: String, ids: List<String?>) {
        // Nothing is sent when no row is selected.
        if (ids.isEmpty()) {
            Toast.makeText(requireActivity(), labelMap["please_select_at_least_1_record"], Toast.LENGTH_SHORT).show()
            return
        }
        // The body has the form {"action": action, "ids": [...]}. An id may be null, because the
        // models allow it.
        val body = JSONObject().put("action", action).put("ids", JSONArray(ids))
        // Actions on sent mail and on the inbox go through different view-model calls.
        val reply = if (showingSent) messageViewModel.getSendBoxAction(body) else messageViewModel.callMultipleActionApi(body)
        // The adapter is captured now, so a failure redraws the one that was showing when the
        // action started.
        val adapter: RecyclerView.Adapter<*> = if (showingSent) sentAdapter else inboxAdapter
        reply.observe(viewLifecycleOwner) { condition ->
            if (condition?.status == true) load(1) else {
                // On failure the rows are redrawn unchanged.
                failed()
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDeleteItemClick(position: Int, item: String) {
        // Acts on a single row through act. A swipe passes "delete" as the action name.
        act(item, listOf(if (showingSent) sent[position].mailId else inbox[position].id))
    }

    override fun onIconClicked(position: Int) {
        // Toggles the row in the adapter currently shown.
        if (showingSent) sentAdapter.toggleSelection(position) else inboxAdapter.toggleSelection(position)
    }

    /**
     * A long press toggles selection, just like tapping the icon.
     */
    override fun onRowLongClicked(position: Int) = onIconClicked(position)

    override fun onMessageRowClicked(position: Int) {
        // A position of -1 comes from a row that is no longer bound, so the tap is ignored.
        if (position < 0) return
        val intent = Intent(requireActivity(), MessageDetailsActivity::class.java)
        // An inbox row sends mailId as the email id and its row id as the inbox id. A sent row
        // sends the literal "Sent" in place of an inbox id.
        intent.putExtra(getString(R.string.email_id), if (showingSent) sent[position].mailId else inbox[position].mailId)
        intent.putExtra(getString(R.string.inbox_id), if (showingSent) "Sent" else inbox[position].id)
        startActivityForResult(intent, AppConstants.MESSAGES_UPDATED)
    }

    /** A message read shows as read; a message sent shows in the sent box. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the new-message and the details launches use MESSAGES_UPDATED, and any other result
        // is ignored.
        if (requestCode != AppConstants.MESSAGES_UPDATED) return
        // Looks for the inbox row whose id matches the inbox id that came back in the result.
        val row = inbox.indexOfFirst { it.id == data?.getStringExtra(getString(R.string.inbox_id)) }
        // A match in the inbox updates just that row. Otherwise the current box reloads from page
        // one, which is how a newly sent message appears.
        if (row >= 0 && !showingSent) inboxAdapter.updateItem(row) else load(1)
    }
}
