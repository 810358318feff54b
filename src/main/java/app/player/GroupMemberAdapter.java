/*
 * Grid adapter that shows member avatars from a list of User. When showPlaceHolder is true, a
 * marker user with id -1 and face "placeHolder" is put into the list and drawn as the "more" icon.
 * getView reuses cells through ViewHolder. updateMembers swaps in refreshed users by id, and
 * setMembers replaces the whole list.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bilibili.bplus.im.entity.User;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
    private List<User> members;
    private Context context;
    private boolean showPlaceHolder = true;

    /**
     * The caller's list is kept, not copied, and the marker goes into it. A null or empty list
     * gives an empty list with no marker.
     */
    public GroupMemberAdapter(Context context, ArrayList<User> users, boolean showPlaceHolder) {
        this.context = context;
        this.showPlaceHolder = showPlaceHolder;
        if (users != null && users.size() > 0) {
            members = users;
            addPlaceHolder();
        } else {
            members = new ArrayList<>();
        }
    }

    private void addPlaceHolder() {
        if (showPlaceHolder) {
            User placeHolder = new User();
            placeHolder.setId(-1L);
            placeHolder.setFace("placeHolder");

            // In a list of more than nine users, the entry at index 9 is overwritten by the
            // marker. With 12 users the size stays 12 and the tenth user is no longer shown.
            // Shorter lists get the marker appended.
            if (members.size() > 9) {
                members.set(9, placeHolder);
            } else {
                members.add(placeHolder);
            }
        }
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_chat_group_member, parent, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //显示图片
        User u = members.get(position);
        if (u != null) {
            String face = u.getFace();
            if (face != null) {
                // The marker face shows the "more" icon. Any other face is loaded through
                // ImageLoaderFacade with ic_noface as its default image.
                if (face.equals("placeHolder")) {
                    holder.avatar.setImageResource(R.drawable.ic_group_member_more);
                } else {
                    ImageLoaderFacade.display(context, holder.avatar, face,
                            R.drawable.ic_noface);
                }
            } else {
                // A null face shows the default avatar.
                holder.avatar.setImageResource(R.drawable.ic_noface);
            }
        }

        return convertView;
    }

    public void updateMembers(List<User> updatedUsers) {
        for (int i = 0; i < members.size(); i++) {
            User member = members.get(i);
            for (User user : updatedUsers) {
                // Matching is by id, so the marker (id -1) is only replaced by an updated user
                // that also has id -1.
                if (member.getId() == user.getId()) {
                    members.set(i, user);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView avatar;
    }

    public void setMembers(List<User> members) {
        // A null or empty list leaves the current list and skips the refresh.
        if (members != null && members.size() > 0) {
            this.members = members;
            addPlaceHolder();
            notifyDataSetChanged();
        }
    }
}
