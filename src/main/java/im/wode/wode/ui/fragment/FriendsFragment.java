/*
 * Shows the friend list of the user whose id arrives as the host activity's "uid" intent extra.
 * onViewCreated binds the views, reads that uid and installs the click listener. requestFriends,
 * which is not called in this class and must come after onViewCreated, fetches
 * /v1/friends/{uid}/friendships. The handler keeps the result in fr and fills the list from it,
 * and clicks later read fr to open the tapped friend's profile.
 */
package im.wode.wode.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import im.wode.wode.Adapters.FriendListViewAdapter;
import im.wode.wode.R;
import im.wode.wode.bean.Friend;
import im.wode.wode.bean.FriendResult;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;

import java.util.ArrayList;
import java.util.List;

@TargetApi(17)
public class FriendsFragment extends Fragment {

	private ViewGroup layout;
	private ListView mLv;
	private String uid;
	private TextView userNameTv;
	private FriendResult fr;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (ViewGroup) inflater.inflate(
				R.layout.layout_friendsfragment, null);
		return layout;
	}
	
	/**
	 * Has no effect until onViewCreated has assigned userNameTv; before that the name is silently
	 * dropped.
	 */
	public void setUserName(String userName){
		if(userNameTv!=null){
			userNameTv.setText(userName+"的好友");
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		System.out.println("onViewCreated");
		mLv = (ListView) view.findViewById(R.id.friendListView);
		uid = getActivity().getIntent().getStringExtra("uid");
		userNameTv = (TextView) view.findViewById(R.id.userNameTv);
		
		// setTextDirection exists only from API 17, so older devices skip the call.
		if(Build.VERSION.SDK_INT>=17){
			userNameTv.setTextDirection(3);
		}
		
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes fr's friend list directly because this list adds no header;
				// it relies on fr having been set by a response before any row can appear.
				String friendUid = fr.getFriends().get(position).getId();
				UIHelper.showUserInfoPage(getActivity(), friendUid, 0,
						"好友的朋友列表");
			}
			
		});
	}
	

	public void requestFriends() {
		final NetUtils<FriendResult> util = new NetUtils<FriendResult>(null,
				getActivity());
		// The uid read in onViewCreated is substituted into the path, and the reply is delivered
		// to the handler field below.
		util.get(String.format("/v1/friends/%s/friendships", uid), null,
				handler, FriendResult.class);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			fr = (FriendResult) msg.obj;

			// A null or empty result leaves whatever adapter was set before in place.
			if (fr != null && fr.getFriends().size() > 0) {

				FriendListViewAdapter flvAdapter = new FriendListViewAdapter(
						getActivity());
				List<Friend> fList = fr.getFriends();
				WodeUtil.sortFriendListByFristChar(getActivity(), fList);
				
				// The cast requires the friend list to be an ArrayList; the adapter is rebuilt on
				// every non-empty response.
				flvAdapter.setList((ArrayList<Friend>) fList);
				mLv.setAdapter(flvAdapter);
			}
		}
	};

}
