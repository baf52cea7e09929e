/*
 * Feeds a RecyclerView with chat messages stored as Profile objects. Rows use one of two layouts,
 * one for messages from the user and one for system messages. getItemViewType maps each item's
 * user source to view type 2 or 1. createChatViewHolder inflates the matching layout and attaches
 * a click listener, and bindChatViewHolder fills in the time, date, text, avatar and an optional
 * picture. The caller's list is kept by reference and changed in place by addMessages and
 * clearMessages, each of which then refreshes every row.
 */
package ir.ralrania.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import ir.ralrania.app.R;
import ir.ralrania.app.crypto.AesCipher;
import ir.ralrania.app.model.Profile;
import ir.ralrania.app.utils.AppUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Taken from the parent in createChatViewHolder, so it is null until the first row is created;
     * the click handlers use it to open destinations.
     */
    private Context context;
    /**
     * The same list object the caller passed in, not a copy, so outside changes show up after the
     * next notify call.
     */
    ArrayList<Profile> messages;
    private AesCipher cryptoHelper;
    /**
     * Set in the constructor from a fixed ciphertext; stays null if the cipher could not be built
     * or decryption threw, since both are caught.
     */
    private String decryptedValue;

    //----------------------------------------------------------------------//

    public ChatAdapter(ArrayList<Profile> items) {
        this.messages = items;

        //----- crypt data
        try {
            this.cryptoHelper = new AesCipher();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        try {
            decryptedValue = this.cryptoHelper.decrypt("D1tDOi7w4F5AITlrPxWt2IYFlUK+\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--- create view holder

    public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Type 2 comes from getItemViewType for messages whose source is the user.
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_type_chat_from_user, parent, false);
            // Only picture taps act, opening the destination given by the message's extras and
            // type; the other callbacks are empty.
            return new ChatViewHolder(view, new ChatClickListener() {
                @Override
                public void onClickImage(int position) {
                    AppUtils.openDestination(context, messages.get(position).getExtras(), messages.get(position).getType());
                }

                @Override
                public void onClickAll(int position) {

                }

                @Override
                public void onClickBalloon(int position) {

                }

                @Override
                public void onClickAvatar(int position) {

                }
            });
        } else {
            // Every other view type, in practice 1, uses the system message layout.
            View view = LayoutInflater.from(context).inflate(R.layout.activity_type_chat_from_system, parent, false);
            return new ChatViewHolder(view, new ChatClickListener() {
                @Override
                public void onClickImage(int position) {
                    AppUtils.openDestination(context, messages.get(position).getExtras(), messages.get(position).getType());
                }

                @Override
                public void onClickAll(int position) {

                }

                @Override
                public void onClickBalloon(int position) {

                }

                @Override
                public void onClickAvatar(int position) {

                }

            });
        }
    }

    //--- bind view holder

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    public void bindChatViewHolder(ChatViewHolder holder, int position) {
        // Profile fields are reused for chat: the description is shown as the time, the website as
        // the date and the subtitle as the message text.
        holder.timeView.setText(messages.get(position).getDescription());
        holder.dateView.setText(messages.get(position).getWebsite());
        holder.textView.setText(messages.get(position).getSubtitle());
        // A non-empty avatar URL is loaded. User messages fall back to the grey person icon and
        // others to the launcher icon, both while loading and on error.
        if (messages.get(position).getImageUrl() != null && !messages.get(position).getImageUrl().equals("")) {
            if (messages.get(position).getUserSource() == AppUtils.UserSource.FROM_USER) {
                Picasso.get().load(messages.get(position).getImageUrl())
                        .placeholder(R.drawable.ic_person_gery_circle)
                        .error(R.drawable.ic_person_gery_circle)
                        .fit().centerCrop()
                        .into(holder.avatarImage);
            } else {
                Picasso.get().load(messages.get(position).getImageUrl())
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .fit().centerCrop()
                        .into(holder.avatarImage);
            }
        } else {
            // Cancels any Picasso load still pending for this recycled view, so an earlier avatar
            // cannot land on top of the default icon.
            Picasso.get().cancelRequest(holder.avatarImage);
            holder.avatarImage.setImageResource(R.drawable.ic_person_gery_circle);
        }
        // The notes field holds the picture URL; unlike the avatar URL it is not null-checked, so
        // it must be a string, even an empty one.
        if (!messages.get(position).getNotes().equals("")) {
            holder.balloonImage.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(messages.get(position).getNotes())
                    .placeholder(R.color.transparent)
                    .error(R.color.transparent)
                    .fit().centerCrop()
                    .into(holder.balloonImage);
        } else
            holder.balloonImage.setVisibility(View.GONE);
    }

    public void addMessages(ArrayList<Profile> list) {
        // Appends to the shared list and rebinds every row, not just the new ones.
        messages.addAll(list);
        notifyDataSetChanged();
    }

    //--- abstract overridden methods

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 2 for user messages and 1 for the rest; createChatViewHolder checks for exactly
        // 2.
        int result;
        if (messages.get(position).getUserSource() == AppUtils.UserSource.FROM_USER) {
            result = 2;
        } else
            result = 1;
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChatViewHolder((ChatViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    //----------------------------------------------------------------------//
    //----------------------------------------------------------------------//

    class ChatViewHolder extends RecyclerView.ViewHolder {
        CircularImageView avatarImage;
        TextView timeView;
        TextView textView;
        TextView dateView;
        ImageView balloonImage;
        LinearLayout balloonLayout;
        RelativeLayout clickAllLayout;
        ChatClickListener listener;

        /**
         * Each layout must contain all seven views looked up here, because click listeners are set
         * on four of them without null checks.
         */
        ChatViewHolder(View view, ChatClickListener chatClickListener) {
            super(view);
            this.listener = chatClickListener;

            balloonImage = view.findViewById(R.id.iv_item_chat_img_balloon);
            avatarImage = view.findViewById(R.id.iv_item_chat_image);
            timeView = view.findViewById(R.id.tv_item_chat_time_balloon);
            dateView = view.findViewById(R.id.tv_item_chat_date_balloon);
            textView = view.findViewById(R.id.tv_item_chat_text_balloon);
            clickAllLayout = view.findViewById(R.id.rl_item_chat_click_all);
            balloonLayout = view.findViewById(R.id.rl_item_chat_click_balloon);
            clickAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    listener.onClickAll(position);
                }
            });
            balloonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    listener.onClickBalloon(position);
                }
            });
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    listener.onClickAvatar(position);
                }
            });
            // Only the picture tap skips NO_POSITION, which getAdapterPosition returns while a row
            // is being removed or before a data change has been laid out.
            balloonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        listener.onClickImage(position);
                }
            });
        }
    }

    /**
     * Row callbacks, each given the adapter position of the tapped row.
     */
    public interface ChatClickListener {
        void onClickImage(int position);

        void onClickAll(int position);

        void onClickBalloon(int position);

        void onClickAvatar(int position);
    }
}
