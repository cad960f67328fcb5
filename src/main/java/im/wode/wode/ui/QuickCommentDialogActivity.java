/*
 * Shows a comment box over a feed, optionally as a reply to a mentioned user, with an emoji panel
 * that swaps places with the soft keyboard. Feed, mention and list position arrive as intent
 * extras. Sending posts the text to the feed's comment endpoint. CommentHandler then appends the
 * new comment to the feed copy, updates its count and last two comments, and onFinished returns
 * that feed with its list position. Tapping the transparent area closes without setting a result.
 */
package im.wode.wode.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.emoji.Emojicon;

import im.wode.wode.Adapters.EmojiGridViewAdapter;
import im.wode.wode.Adapters.EmojiViewPagerAdapter;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Comment;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.RS_Comment;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WD_RS_Comment;
import im.wode.wode.bean.pageofemoji.EmojiPage1;
import im.wode.wode.bean.pageofemoji.EmojiPage2;
import im.wode.wode.bean.pageofemoji.EmojiPage3;
import im.wode.wode.bean.pageofemoji.EmojiPage4;
import im.wode.wode.bean.pageofemoji.EmojiPage5;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.WodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class QuickCommentDialogActivity extends Activity implements View.OnClickListener{
	private EmojiconEditText et_comment;
	private TextView btn_send;
	private ImageButton commentEtImageBtn;
	private RelativeLayout emoji_layout,transparent_layout;
	private ViewPager emojiViewPager;
	private RadioGroup pointGroup;
	
	/**
	 * True while the button shows the face icon, meaning the next press opens the emoji panel;
	 * false while the panel is open.
	 */
	private boolean isEmoji = true;
	private Feed mFeed;
	private String mentionId,mentionNickname,feedId;
	private int listPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WodeApp.getInstance().add(this);
		setContentView(R.layout.dialog_quick_comment);
		mentionId = getIntent().getStringExtra("mentionId");
		mentionNickname = getIntent().getStringExtra("mentionNickname");
		feedId = getIntent().getStringExtra("feedId");
		// Requires the intent to carry extras; this serialized feed is the copy that gets updated
		// and sent back.
		mFeed = (Feed) this.getIntent().getExtras().getSerializable("feed");
		listPosition = this.getIntent().getIntExtra("listPosition", 0);
		
		transparent_layout = (RelativeLayout) findViewById(R.id.transparent_layout);
		pointGroup = (RadioGroup) findViewById(R.id.pointGroup);
		emoji_layout = (RelativeLayout) findViewById(R.id.emoji_layout);
		
		et_comment = (EmojiconEditText) findViewById(R.id.et_comment);
		et_comment.requestFocus();
		// setTextDirection exists only from API 17, hence the runtime guard.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
			et_comment.setTextDirection(View.TEXT_DIRECTION_LTR);
		}
		// The reply prefix is filled in only when both nickname and id were passed, and the cursor
		// is moved after it so typing continues the reply.
		if(mentionNickname!=null&&mentionId!=null){
			et_comment.setText("@" +mentionNickname+ " ");
			et_comment.setSelection(et_comment.getText().length());
		}
		
		
		commentEtImageBtn = (ImageButton) findViewById(R.id.commentEtImageBtn);
		btn_send = (TextView) findViewById(R.id.btn_send);
		et_comment = (EmojiconEditText) findViewById(R.id.et_comment);
		emojiViewPager = (ViewPager) findViewById(R.id.emojiViewPager);
		
		initViewPager();
		et_comment.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		commentEtImageBtn.setOnClickListener(this);
		transparent_layout.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WodeApp.getInstance().remove(this);
	}
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_comment, 0);
	}
	
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(et_comment.getWindowToken(),0);   
	}
	
	
	
	private void initViewPager() {
		LayoutInflater inflater = getLayoutInflater();
		List<GridView> grids = new ArrayList<GridView>();
		// Builds one grid per emoji page, five in all, each with its own adapter but sharing one
		// click listener.
		for (int i = 0; i < 5; i++) {
			GridView emojiGrid = (GridView) inflater.inflate(
					R.layout.layout_emoji_gridview, null);
			EmojiGridViewAdapter adapter = new EmojiGridViewAdapter(this);
			if (i == 0) {
				adapter.setList(EmojiPage1.DATA);
			} else if (i == 1) {
				adapter.setList(EmojiPage2.DATA);
			} else if (i == 2) {
				adapter.setList(EmojiPage3.DATA);
			} else if (i == 3) {
				adapter.setList(EmojiPage4.DATA);
			} else if (i == 4) {
				adapter.setList(EmojiPage5.DATA);
			}
			emojiGrid.setAdapter(adapter);
			emojiGrid.setOnItemClickListener(emojiGridOnItemClick);
			grids.add(emojiGrid);
		}
		EmojiViewPagerAdapter pagerAdapter = new EmojiViewPagerAdapter(grids);
		emojiViewPager.setAdapter(pagerAdapter);
		emojiViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int arg0) {
						LogWrapper.e("--Page--", "" + arg0);
						// Checks the indicator button at the page index, so pointGroup needs at
						// least one child per page.
						pointGroup.check(pointGroup.getChildAt(arg0).getId());
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}
	
	private AdapterView.OnItemClickListener emojiGridOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Emojicon emoji = (Emojicon) parent.getItemAtPosition(position);
			// The delete entry is recognized by comparing its string with the one built from
			// INI.DEL; instead of inserting it, a KEYCODE_DEL event with action 0 (ACTION_DOWN) is
			// dispatched so the field removes text as the delete key would.
			if (!emoji.getEmoji().equals(Emojicon.newString(INI.DEL))) {
				CommTool.insertTextET(et_comment, emoji.getEmoji());
			} else {
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
						0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
				et_comment.dispatchKeyEvent(event);
			}
		}
	};
	
	
	
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_send:
		// The empty check runs on the raw text; the trimmed body is checked again after the
		// mention prefix is removed.
		if (!TextUtils.isEmpty(et_comment.getText())) {
			String commentText = et_comment.getText().toString().trim();
			
			NetUtils<WD_RS_Comment> util = new NetUtils<WD_RS_Comment>(null,this);
			MyAjaxParams params = new MyAjaxParams();
			// Strips the "@nickname" prefix added in onCreate so only the body is sent: with
			// nickname Ann, "@Ann hi" becomes " hi", while "@Ann " alone trims to "@Ann" and then
			// to empty, which shows the toast and leaves the text in place.
			if (commentText.startsWith("@" +mentionNickname)) {
				commentText = commentText.substring(("@"+mentionNickname).length());
			}
			if (TextUtils.isEmpty(commentText)) {
				MyToast.showText(getString(R.string.no_emtpycomment));
				break;
			}
			params.put("text", commentText);
			JSONObject obj = new JSONObject();
			
			try {
				// For a reply, the parent is sent as the JSON text of an object whose id is
				// mentionId.
				if (mentionId!=null) {
					obj.put("id", mentionId);
					params.put("parent", obj.toString());
				}
				

				util.post("/v1/feeds/" + feedId + "/comments",
						params.getParamsJson(), new CommentHandler(0), WD_RS_Comment.class, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The field is cleared as soon as the request is issued, before any reply arrives.
			et_comment.setText("");
		} else {
			MyToast.showText(getString(R.string.no_emtpycomment));
		}
			
		
		break;
		
	case R.id.commentEtImageBtn:
		// Opening emoji hides the keyboard first and shows the panel; closing it hides the panel
		// and refocuses the field so the keyboard targets it.
		if (isEmoji) {
			hideKeyBoard();
			emoji_layout.setVisibility(View.VISIBLE);
			isEmoji = false;
			commentEtImageBtn.setBackgroundResource(R.drawable.feed_comment_keyboard);
		} else {
			isEmoji = true;
			commentEtImageBtn.setBackgroundResource(R.drawable.feed_comment_face);
			emoji_layout.setVisibility(View.GONE);
			et_comment.requestFocus();
			showKeyboard();
		}
		break;

	case R.id.et_comment:
		emoji_layout.setVisibility(View.GONE);
		commentEtImageBtn.setBackgroundResource(R.drawable.feed_comment_face);
		break;

	case R.id.transparent_layout:
		finish();
		break;
	default:
		break;
	}
	}
	
	
	
	/**
	 * Returns the updated feed and its list position; the result code is 275 when the "feedtype"
	 * extra is 1 or missing and 278 otherwise.
	 */
	public void onFinished(){
		Intent intent = new Intent();
		intent.putExtra("position", listPosition);
		Bundle b = new Bundle();
		b.putSerializable("feed", mFeed);
		intent.putExtras(b);
		if(this.getIntent().getIntExtra("feedtype", 1) == 1)
			QuickCommentDialogActivity.this.setResult(275, intent);
		else
			QuickCommentDialogActivity.this.setResult(278, intent);
		finish();
	}
	
	/**
	 * Handles the comment POST reply; only action 0, a new comment, is acted on.
	 */
	class CommentHandler extends Handler {

		private int action, itemPosition;

		public CommentHandler(int action) {
			this.action = action;
		}
		
		public CommentHandler(int action,int position) {
			this.action = action;
			this.itemPosition = position;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On success the server's user gets the local nickname and avatar from shared
			// preferences before the comment, with the mentioned user as reply target, is added.
			if (msg.what == INI.MSG.SUCCESS_CODE) {
				switch (action) {
				case 0:
					et_comment.setText("");
					WD_RS_Comment rs_Like = (WD_RS_Comment) msg.obj;

					RS_Comment result = rs_Like.getResult();
					User user = result.getUser();
					user.setNickname(SPTool.getString(QuickCommentDialogActivity.this,"nickname",""));
					user.setAvatarUrl(SPTool.getString(QuickCommentDialogActivity.this,"avatarUrl",""));
					Comment comment = new Comment(result.getId(), user,result.getText(), 0, result.getCreatedTime(),
							new User(mentionId,mentionNickname, null));
					
					mFeed.getComments().add(comment);
					mFeed.setCommentCount(mFeed.getCommentCount()+1);
					// Keeps the last two comments: if no pre-last comment is set, the new one
					// becomes pre-last; otherwise it becomes last and pre-last is the element
					// before it, e.g. [a,b] plus c gives last c, pre-last b.
					if(mFeed.getPreLastComment() == null)
						mFeed.setPreLastComment(comment);
					else{
						mFeed.setLastComment(comment);
						mFeed.setPreLastComment(mFeed.getComments().get(mFeed.getComments().size()-2));
					}
					onFinished();
					break;
				default:
					break;
				}
			} else if ("NotFriend".equals(msg.obj)) {
				WodeUtil.onStrangerAvatarClick(QuickCommentDialogActivity.this,mFeed.getUser());
			}
		}
	}
}
