/*
 * Shows one saved image item together with its likes and comments, and lets the user page through
 * a whole album of such items in a gallery. The intent supplies either a single item id or two
 * parallel lists of item ids and image URLs plus a start position. requestCollectItem fetches an
 * item by id, keeps it in collectMap and makes it mCollect. fillData then redraws the title bar,
 * counters, description, like row and comment list from mCollect. Like, comment, delete and edit
 * actions go through NetUtils with Handlers that change mCollect's lists and call fillData again,
 * and leaving the screen returns the remaining ids through onFinish.
 */
package im.wode.wode.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.emoji.Emojicon;

import im.wode.wode.Adapters.EmojiGridViewAdapter;
import im.wode.wode.Adapters.EmojiViewPagerAdapter;
import im.wode.wode.Adapters.LikeIconGridAdapter;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.CollectItem;
import im.wode.wode.bean.Comment;
import im.wode.wode.bean.Image;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.Like;
import im.wode.wode.bean.Permission;
import im.wode.wode.bean.RS_Comment;
import im.wode.wode.bean.RS_Like;
import im.wode.wode.bean.User;
import im.wode.wode.bean.WDCollect;
import im.wode.wode.bean.WDFeed;
import im.wode.wode.bean.WD_RS_Comment;
import im.wode.wode.bean.WD_RS_Like;
import im.wode.wode.bean.pageofemoji.EmojiPage1;
import im.wode.wode.bean.pageofemoji.EmojiPage2;
import im.wode.wode.bean.pageofemoji.EmojiPage3;
import im.wode.wode.bean.pageofemoji.EmojiPage4;
import im.wode.wode.bean.pageofemoji.EmojiPage5;
import im.wode.wode.conf.INI;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.ImageUtils;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.MyAjaxParams;
import im.wode.wode.util.MyToast;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.StringUtils;
import im.wode.wode.util.UIHelper;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.MyGallery;
import im.wode.wode.widget.MyGridView;
import im.wode.wode.widget.MyListView;
import im.wode.wode.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the comment box, send button, emoji toggle and both like icons,
 * and onClick tells them apart by view id.
 */
public class CollectDetailActivity extends BaseActivity implements OnClickListener {
    /**
     * Ids for the views that fillData builds in code. The title-bar views are chained with
     * RelativeLayout.LEFT_OF rules that refer to these ids, and onClick matches ID_LIKE_1 and
     * ID_LIKE_2.
     */
    private static final int ID_COUNT_COMMENT = 65537;
    private static final int ID_COMMENT_ICON = 65538;
    private static final int ID_COUNT_LIKE = 65541;
    private static final int ID_CONTENT = 131073;
    private static final int ID_LIKE_2 = 1188129;
    private static final int ID_LIKE_1 = 36835889;
    private ImageButton commentEtImageBtn;
    private EmojiconEditText et_comment;
    private TextView btn_send;
    private ViewPager emojiViewPager;
    private RadioGroup pointGroup;
    private RelativeLayout emoji_layout;
    private TextView tv_count_like;
    private MyListView commentLV;
    private MyGallery mGallery;
    private RelativeLayout layout_likeIcons;
    private RelativeLayout layout_title;
    private LinearLayout layout_content;
    private RelativeLayout layout_tv_comments;
    private TextView tv_content;
    private ImageView like_icon_1;
    private ImageView like_icon_2;
    private ScrollView FeedSC;
    /**
     * inflater, fBitmap and scW are assigned in onCreate and read by fillData and both adapters,
     * so they must be set before the first fillData runs.
     */
    LayoutInflater inflater;
    FinalBitmap fBitmap;
    private int scW;
    
    /**
     * When set, every request and deletion targets this one id, and the id and URL lists are not
     * used to pick the item.
     */
    private String collectID;
    /**
     * Album id used by the set-cover request; when absent, the request falls back to
     * mCollect.getGid().
     */
    private String groupId;
    /**
     * Gallery position, used as the index into favorityIDArray and favoriesURLArray and as the
     * 1-based number shown in the title.
     */
    private int currSelected;
    ArrayList<String> sourceArray;
    ArrayList<String> sourceIdArray;
    /**
     * These two lists run in parallel, with the same index meaning the same item, so deletion
     * removes the same index from both.
     */
    ArrayList<String> favorityIDArray;
    ArrayList<String> favoriesURLArray;
    /**
     * The item being shown; fillData, the dialogs and the like and comment requests all read it at
     * the time they run.
     */
    CollectItem mCollect;
    ImageView comment_icon;
    TextView tv_count_comment;
    /**
     * onActivityResult compares this value against the result code, not the request code.
     */
    public static final int REQUEST_ADD_TEXT = 2;
    /**
     * Fraction of screen width used as the left margin of the like grid and the comment list; for
     * a width of 1080 px this gives 183 px.
     */
    private double padd_comment = 0.17;
    /**
     * isLiked and myLikePosition record whether the current user's like is in mCollect.getLike()
     * and at which index, which the unlike request needs.
     */
    private boolean isLiked = false;
    private int myLikePosition = -1;
    /**
     * True while the emoji panel is hidden; the toggle button shows the emoji panel when this is
     * true and returns to the keyboard when it is false.
     */
    private boolean isEmoji = true;
    /**
     * Items fetched so far, keyed by id; a gallery swipe to an id already in the map redraws from
     * it without a new request.
     */
    HashMap<String, CollectItem> collectMap = new HashMap<String, CollectItem>();
    private TextView jumpToFeedDetailTV;
    /**
     * Set when a comment by another user is tapped, sent as the parent of the next comment, and
     * cleared once that comment is posted.
     */
    private String mentionId = null;
    private String mentionNickname = null;
    private String mentionAlias = null;

    @Override
    protected void onResume() {
        super.onResume();
        LogWrapper.e("--CollectDetailActivity--","onResume");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_collectdetail);
        
        collectID = getIntent().getStringExtra("collectID");
        groupId = getIntent().getStringExtra("groupId");
        FeedSC = (ScrollView)findViewById(R.id.FeedSC);
        pointGroup = (RadioGroup) findViewById(R.id.pointGroup);
        
        emoji_layout = (RelativeLayout)findViewById(R.id.emoji_layout);

        // Defaults to 0 when the caller gives no position.
        currSelected = getIntent().getIntExtra("listPosition", 0);
        favorityIDArray = getIntent().getStringArrayListExtra("favorityIDArray");
        favoriesURLArray = getIntent().getStringArrayListExtra("favoriesURLArray");
        
        // With collectID null this loads the favorityIDArray entry at listPosition, so one of the
        // two must be present. The response is handled through a Handler and calls fillData, which
        // uses fBitmap, inflater, scW and the layouts assigned below.
        requestCollectItem(currSelected);


        fBitmap = FinalBitmap.create(this);

        inflater = LayoutInflater.from(this);

        layout_title = (RelativeLayout) findViewById(R.id.layout_title);// 标题栏
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        layout_likeIcons = (RelativeLayout) findViewById(R.id.layout_likeIcons);
        layout_tv_comments = (RelativeLayout) findViewById(R.id.layout_tv_comments);

        mGallery = (MyGallery) findViewById(R.id.gallery);
        mGallery.setVisibility(View.VISIBLE);

        // Screen width drives almost every size and margin in fillData.
        scW = CommTool.getScreenWidth(this);
        scH = CommTool.getScreenHeight(this);
     
        commentEtImageBtn = (ImageButton) findViewById(R.id.commentEtImageBtn);
        btn_send = (TextView) findViewById(R.id.btn_send);
        et_comment = (EmojiconEditText) findViewById(R.id.et_comment);
        emojiViewPager = (ViewPager) findViewById(R.id.emojiViewPager);
        
        // Needs emojiViewPager and pointGroup, which are both found above.
        initViewPager();

        et_comment.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        commentEtImageBtn.setOnClickListener(this);
    	//有几个值 就设置gallery的显示数量 设置滑动位置
		       if (favoriesURLArray != null) {
		        	//只有传过来的数据设置gallery的size
		            getTitleBar().initTitleText((currSelected+1)+"/"+favoriesURLArray.size());
		            // In single-item mode the adapter is set later by fillData, because its
		            // getView reads mCollect. For example, start position 2 with 10 URLs gives the
		            // title "3/10".
		            mGallery.setAdapter(galleryAdapter);
		        }  
        // Moves the gallery to the start position taken from listPosition.
        mGallery.setSelection(currSelected);
        // Opens the full-screen picture viewer on the tapped position. Every URL is passed in list
        // order.
        mGallery.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (favoriesURLArray != null) {
                    String[] ss = new String[favoriesURLArray.size()];
                    int dimensions[] = new int[ss.length * 4];

                    for (int i = 0; i < favoriesURLArray.size(); i++) {
                        ss[i] = favoriesURLArray.get(i);
                        int[] location = new int[2];
                        mGallery.getChildAt(0).getLocationOnScreen(location);
                        dimensions[i * 4 + 0] = location[0];
                        dimensions[i * 4 + 1] = location[1];
                        dimensions[i * 4 + 2] = mGallery.getChildAt(0).getWidth();
                        dimensions[i * 4 + 3] = mGallery.getChildAt(0).getHeight();
                    }
                    // With INI.OPEN_NEW_IVANIMATION on, one Image per gallery item is passed as
                    // well, each carrying the tapped view's screen position and size.
                    if (INI.OPEN_NEW_IVANIMATION) {
                        ArrayList<String> datas = new ArrayList();
                        datas.add(favoriesURLArray.get(0));
                        List<Image> images = new ArrayList<Image>();
                        for (int i = 0; i < mGallery.getCount(); i++) {
                            LogWrapper.d("viewpager", "i = " + i);
                            Image image = new Image();
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            image.setWidth(view.getWidth());
                            image.setHeight(view.getHeight());
                            image.setLocationX(location[0]);
                            image.setLocationY(location[1]);
                            images.add(image);
                        }
                        UIHelper.showOnlinePictureViewActivity(CollectDetailActivity.this,
                                ss, position, "collect", images);
                    } else {
                        UIHelper.showOnlinePictureViewActivity(CollectDetailActivity.this,
                                ss, position, "collect");
                    }
                }
            }
        });
       // Swiping updates currSelected and the title, then draws the item from collectMap or
       // fetches it. This assumes favorityIDArray is present and the same length whenever
       // favoriesURLArray is.
       mGallery.setOnItemSelectedListener(new OnItemSelectedListener(
		) {

			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				 if (favoriesURLArray != null) {
					currSelected = position;
					 getTitleBar().initTitleText(
					 (currSelected + 1) + "/" + favoriesURLArray.size());
					 
					if ( collectMap.get(favorityIDArray.get(position)) != null) {
						mCollect = collectMap.get(favorityIDArray.get(position));
						fillData();
					}else{
				          requestCollectItem(position);
					}
		        }  
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		
		});
      

    }

    /**
     * Fetches an item from /v1/favorites/<id>. The id is collectID in single-item mode, otherwise
     * the list entry at position.
     */
    private void requestCollectItem(int position) {
    	  NetUtils<WDCollect> util = new NetUtils<WDCollect>(null, CollectDetailActivity.this);
    	  String url ;
    	  //判断是从相册进入还是
    	  if (collectID != null) {
			 url = "/v1/favorites/"+collectID;
		}else{
			 url = "/v1/favorites/"+favorityIDArray.get(position);
		}
    	  // Captured so the reply can be matched against whatever is selected when it arrives. If
    	  // the user swipes from 2 to 3 before the reply for 2 comes back, that reply is only
    	  // cached.
    	  final String requestedId = collectID != null ? collectID : favorityIDArray.get(position);
      	 // Passed as NetUtils.get's last argument; it is false when no id list came with the
      	 // intent.
      	 boolean isCache = true;
      	 if (favorityIDArray == null) {
      		 isCache = false;
  		} 
          util.get(url, null, new Handler() {
              public void handleMessage(android.os.Message msg) {
                  super.handleMessage(msg);
                  WDCollect wdCollect = (WDCollect) msg.obj;
                  // A null msg.obj leaves both the cache and the screen unchanged.
                  if (wdCollect != null) {
                      CollectItem result = wdCollect.getResult();
                      // The response is cached, and it becomes mCollect and is redrawn only when
                      // its item is still the one selected.
                      collectMap.put(result.getId(), result);
                      // The size check keeps favorityIDArray.get in range after deletions have
                      // shortened the list.
                      if (collectID == null && (currSelected >= favorityIDArray.size()
                              || !requestedId.equals(favorityIDArray.get(currSelected)))) {
                          return;
                      }
                      mCollect = result;
                     fillData();
                  }
              };
          }, WDCollect.class, false, isCache);
	}

	@Override
    protected void onActivityResult(int arg0, int resultCode, Intent intent) {
        super.onActivityResult(arg0, resultCode, intent);
        if (resultCode == 5) {// 从图片浏览界面切换过来
            LogWrapper.e("CollectDetail", "从图片浏览界面返回.p--" + intent.getIntExtra("selectIndex", -1));
            int p = intent.getIntExtra("selectIndex", -1);
            if (p != currSelected)
                mGallery.setSelection(p);
        } else if (resultCode == REQUEST_ADD_TEXT) {// 添加或修改照片说明
            if (intent != null) {
                String text = intent.getStringExtra("picText");
                String favorityID = intent.getStringExtra("favorityID");

                // mCollect is the same object that was put into collectMap, so when favorityID is
                // the shown item this change is what fillData draws.
                collectMap.get(favorityID).setText(text);
                fillData();
            }
        }
    }
    /**
     * Builds five emoji grids, one per EmojiPage1 to EmojiPage5 data set, all sharing
     * emojiGridOnItemClick. Each grid becomes one page of emojiViewPager.
     */
    private void initViewPager(){
    	 LayoutInflater inflater = getLayoutInflater();
         
         List<GridView> grids = new ArrayList<GridView>();
         for(int i = 0; i < 5; i++) {
             GridView emojiGrid = (GridView) inflater.inflate(R.layout.layout_emoji_gridview, null);
             EmojiGridViewAdapter adapter = new EmojiGridViewAdapter(this);
        
         
         if(i == 0)
         	adapter.setList(EmojiPage1.DATA);
         else if(i == 1)
         	adapter.setList(EmojiPage2.DATA);
         else if(i == 2)
         	adapter.setList(EmojiPage3.DATA);
         else if(i == 3)
         	adapter.setList(EmojiPage4.DATA);
         else if(i == 4)
         	adapter.setList(EmojiPage5.DATA);
         
         emojiGrid.setAdapter(adapter);
         emojiGrid.setOnItemClickListener(emojiGridOnItemClick);
         grids.add(emojiGrid);
     }
         
         EmojiViewPagerAdapter pagerAdapter = new EmojiViewPagerAdapter(grids);
         emojiViewPager.setAdapter(pagerAdapter);    
         emojiViewPager.setOnPageChangeListener(new OnPageChangeListener() {
 			
 			@Override
 			public void onPageSelected(int arg0) {
 				LogWrapper.e("--Page--", ""+arg0);
 				// pointGroup must have a child for each of the five pages, or getChildAt returns
 				// null here.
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
    
    
    
    /**
     * Asks for the soft keyboard on et_comment; callers request focus first.
     */
    private void showKeyboard() {
        // 弹出软键盘的代码
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_comment, 0);
    }

    /**
     * Hides the soft keyboard using et_comment's window token.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0); // 隐藏键盘
    }

    /**
     * Redraws the screen from mCollect after every fetch, cache hit, like, comment or text edit,
     * so mCollect, scW, inflater and the layouts must already be set. Title-bar views, the
     * description, the comment list and the feed link are created only on the first call and
     * updated after that. The like row and the comment adapter are rebuilt on every call.
     */
    private void fillData() {
        // 右上角
        getTitleBar().initIBRight(R.drawable.selector_icon_more, new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CollectDetailActivity.this);
                if (mCollect.getUid().equals(SPTool.getString(CollectDetailActivity.this, "uid", ""))) {
                    builder.setItems(
                            new String[] {"添加图片说明", "删除图片", "分享到动态","设置为封面"},
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {// 添加图片说明
                                        // AddCollectTextActivity receives the current text, the
                                        // image URL and the item id; the edited text returns
                                        // through onActivityResult.
                                        Intent i = new Intent();
                                        i.setClass(CollectDetailActivity.this,
                                                AddCollectTextActivity.class);
                                        i.putExtra("text", mCollect.getText());
                                        if (mCollect.getTarget() != null)
                                            i.putExtra("imageUrl", mCollect.getTarget().getUrl());
                                        i.putExtra("favorityID", mCollect.getId());
                                        startActivityForResult(i, REQUEST_ADD_TEXT);
                                    } else if (which == 1) {// 删除图片
                                        NetUtils<JsonBase> util = new NetUtils<JsonBase>(
                                                CollectDetailActivity.this.pd, CollectDetailActivity.this);
                                        // The id is sent as an ids[] query parameter; in list mode
                                        // it is the selected entry.
                                        String shortUrl = null;
                                        if (favorityIDArray!=null) {
											shortUrl = "/v1/favorites?ids[]=" + favorityIDArray.get(currSelected);
										}else{
											shortUrl = "/v1/favorites?ids[]=" + collectID;
										}
                                        util.delete(shortUrl, null,
                                                new Handler() {
                                                    @Override
                                                    public void handleMessage(
                                                            android.os.Message msg) {
                                                        super.handleMessage(msg);
                                                     if (favoriesURLArray!= null) {
                                                    	 //剔除数组中当前已经删除的元素
                                                    	 favoriesURLArray.remove(currSelected);
                                                    	 favorityIDArray.remove(currSelected);
                                                    	 if (favorityIDArray.size() == 0) {
                                                    		onFinish();
														}else{ //重新布画界面
								                               ((BaseAdapter)mGallery.getAdapter()).notifyDataSetChanged();
                                                    		 // For example, deleting index 4 of 5 leaves 4
                                                    		 // entries. left is 5, clamped to 4, so the title is
                                                    		 // "4/4" and index 3 is loaded. Deleting index 1 of 5
                                                    		 // gives "2/4", and index 1 now holds the former
                                                    		 // third item.
                                                    		 int left = currSelected + 1;
                                                             if (left > favoriesURLArray.size())
                                                                 left = favoriesURLArray.size();
                            
                                                             getTitleBar().initTitleText(left + "/"
                                                                     + favoriesURLArray.size());
                                                             // The photo now at that place is loaded as a swipe loads it.
                                                             mGallery.getOnItemSelectedListener().onItemSelected(mGallery, null, left - 1, 0);
                                                    	 }
													}else{
													   // Single-item mode closes without setting a result.
													   finish();
													}
                                                    }
                                                }, JsonBase.class);
                                    } else if (which == 2) {// 分享到动态
                                        // Shares the image as a new feed post. The post carries a
                                        // one-entry images array with the file name of the target
                                        // id, a permission of type "deny" with an empty item list,
                                        // and source "favorites".
                                        String[] images = new String[1];
                                        images[0] = mCollect.getTarget().getUrl();
                                        
                                        Gson gson = new Gson();
                                        NetUtils<WDFeed> utils = new NetUtils<WDFeed>(pd, CollectDetailActivity.this);
                                        MyAjaxParams params = new MyAjaxParams();
                                        
                                        JSONArray picJsonArray = new JSONArray();
                                        JSONObject picObject = new JSONObject();
                                        
                                		try {
											picObject.put("id", FileUtils.getFileName(mCollect.getTarget().getId()));
                                            // Putting at the array's current length appends, so
                                            // the object lands at index 0.
                                            picJsonArray.put(picJsonArray.length(), picObject);
										} catch (JSONException e) {
											e.printStackTrace();
										}
                                        params.put("images", picJsonArray.toString());
                                        
                                        ArrayList<String> permissionList = new ArrayList<String>();
                                        String permissionType = "deny";
                                        //提交权限设置
                                        Permission permission = new Permission();
                                        permission.setItem(permissionList);
                                        permission.setType(permissionType);
                                        String permissionStr = gson.toJson(permission);
                                        params.put("permission", permissionStr);
                                        params.put("source", "favorites");
                                        

                                        utils.post("/v1/feeds/", params.getParamsJson(), new Handler() {
                                            @Override
                                            public void handleMessage(android.os.Message msg) {
                                                super.handleMessage(msg);
                                                // On reply the progress dialog is cancelled, the
                                                // im.wode.wode.sendnewfeed broadcast goes out and a
                                                // toast confirms.
                                                pd.cancel();
                                                Intent i = new Intent();
                                                i.setAction("im.wode.wode.sendnewfeed");
                                                sendBroadcast(i);
					                            MyToast.showText(R.string.share_success);
                                            }
                                        }, WDFeed.class);
                                    }
                                    else if (which ==3) {//设置为封面
                                    	NetUtils<JsonBase> util = new NetUtils<JsonBase>(CollectDetailActivity.this.pd, CollectDetailActivity.this);
                                    	JSONObject obj = new JSONObject();
                                    	// Sends the current id order unchanged along with the
                                    	// cover id. A single item (collectID) comes with no list
                                    	// and no groupId: it sends only the cover id, to the
                                    	// item's own album.
                                    	List<String> sequence = new ArrayList<String>();
                                    	for(int i =0;favorityIDArray != null && i<favorityIDArray.size();i++){
                                    		sequence.add(favorityIDArray.get(i));
                                    	} 
                                    	try {
                                    	    JSONArray jArr = new JSONArray(sequence);
											obj.put("sequence", jArr);
											obj.put("coverId", FileUtils.getFileName(mCollect.getTarget().getId()));
										} catch (Exception e) {
											e.printStackTrace();
										}
                                        
                                        // PUTs the order and cover to the album. On reply it
                                        // broadcasts the cover id, cover URL and the albumPosition
                                        // extra (-1 when absent), then shows a toast.
                                        util.put("/v1/favorites/groups/"+(groupId != null ? groupId : mCollect.getGid()), obj, new Handler(){
                                        	@Override
                                        	public void handleMessage(Message msg) {
                                        		super.handleMessage(msg);
                                        		Intent i = new Intent();
                                        		i.setAction("im.wode.wode.updatealbumcoverreceiver");
                                        		i.putExtra("coverId", FileUtils.getFileName(mCollect.getTarget().getId()));
                                        		i.putExtra("coverUrl", mCollect.getTarget().getUrl());
                                        		i.putExtra("position", getIntent().getIntExtra("albumPosition", -1));
                                        		sendBroadcast(i);
                                        		MyToast.showText("设置封面成功");
                                        	}
                                        }, JsonBase.class);

                                        }

                                    // Closes the menu after every choice, including ones that only
                                    // start a request.
                                    dialog.cancel();
                                }
                            }).show();

                } else {// 别人的图片
                    builder.setItems(new String[] {"保存到手机", "添加到我的相册"},
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {// 保存到手机
                                        // Downloads the image to INI.FILE_PATH.COLLECT plus the
                                        // item id plus ".png", then copies the decoded bitmap into
                                        // DCIM. Both onSuccess overloads do the same work.
                                        FinalHttp fh = new FinalHttp();

                                        String localPath = INI.FILE_PATH.COLLECT + mCollect.getId()
                                                + ".png";
                                        fh.download(mCollect.getTarget().getUrl(), localPath,
                                                false, new AjaxCallBack() {
                                                    @Override
                                                    public void onSuccess(Object t) {
                                                        super.onSuccess(t);
                                                        CommTool.saveBmpToDCIM(
                                                                CollectDetailActivity.this,
                                                                ImageUtils.getBitmap(
                                                                        CollectDetailActivity.this,
                                                                        t.toString()));
                                                        MyToast.showText("图片保存成功!");
                                                    }

                                                    @Override
                                                    public void onSuccess(Object t, int errorNo,
                                                            String strMsg) {
                                                        super.onSuccess(t, errorNo, strMsg);
                                                        CommTool.saveBmpToDCIM(
                                                                CollectDetailActivity.this,
                                                                ImageUtils.getBitmap(
                                                                        CollectDetailActivity.this,
                                                                        t.toString()));
                                                        MyToast.showText("图片保存成功!");
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable t,
                                                            int errorNo, String strMsg) {
                                                        super.onFailure(t, errorNo, strMsg);
                                                        LogWrapper.e("CollectDetail",
                                                                t.toString() + "\n" + strMsg);
                                                        MyToast.showText("保存失败!");
                                                    }
                                                });
                                    } else if (which == 1) {
                                        // Adds the target image to one of the user's own albums
                                        // through WodeUtil's dialog.
                                        new WodeUtil().showCollectDialog(CollectDetailActivity.this,"favorite",CollectDetailActivity.this.pd,mCollect.getTarget().getId());
                                    }
                                    dialog.cancel();
                                }
                            }).show();
                }

            }

        });
        // 左上角返回键
        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onFinish so the caller receives the remaining id list.
                onFinish();
            }
        });

        // isLiked is reset before the scan, so an item without the current user's like does not
        // keep the state of the item drawn before it. A match records its index in myLikePosition.
        List<Like> likeList = mCollect.getLike();
        this.isLiked = false;
        // ----------已点赞用户图标-----------
        if (likeList != null && likeList.size() > 0) {
            for (int i = 0; i < likeList.size(); i++) {
                User user = likeList.get(i).getUser();
                if (user != null && user.getId()!= null && user.getId().equals(SPTool.getString(this, "uid", ""))) {
                    this.isLiked = true;
                    myLikePosition = i;
                    break;
                }
            }
        }
        // ----------评论数/赞数-----------

        if (tv_count_comment == null) {
            tv_count_comment = new TextView(this);
            tv_count_comment.setId(ID_COUNT_COMMENT);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.rightMargin = (int) (0.048 * scW);
            tv_count_comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_count_comment.setTextColor(0xffff6600);
            layout_title.addView(tv_count_comment, layoutParams);
        }
        if (mCollect.getComments() != null && mCollect.getComments().size() > 0) {
            tv_count_comment.setText("" + mCollect.getComments().size());
        } else {
            tv_count_comment.setText("0");
        }

        // 评论icon
        if (comment_icon == null) {
            comment_icon = new ImageView(this);
            comment_icon.setImageResource(R.drawable.icon_comment_p);
            comment_icon.setId(ID_COMMENT_ICON);
            // A square of 0.055 of the width, 59 px at 1080 px, like the like icon.
            LayoutParams layoutParams = new LayoutParams((int) (0.055F * scW),
                    (int) (0.055F * scW));
            layoutParams.addRule(RelativeLayout.LEFT_OF, ID_COUNT_COMMENT);
            layoutParams.rightMargin = (int) (0.012 * scW);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            layout_title.addView(comment_icon, layoutParams);
        }

        if (tv_count_like == null) {
            tv_count_like = new TextView(this);
            tv_count_like.setId(ID_COUNT_LIKE);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF, ID_COMMENT_ICON);
            layoutParams.rightMargin = (int) (0.048 * scW);
            tv_count_like.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_count_like.setTextColor(0xffff6600);
            layout_title.addView(tv_count_like, layoutParams);
        }
        // A null or empty like list shows "0".
        if (mCollect.getLike() != null && mCollect.getLike().size() > 0) {
            tv_count_like.setText("" + mCollect.getLike().size());
        } else {
            tv_count_like.setText("0");
        }

        // 赞按钮icon
        if (like_icon_1 == null) {
            like_icon_1 = new ImageView(this);
            LayoutParams layoutParams = new LayoutParams((int) (0.055F * scW), (int) (0.055F * scW));
            like_icon_1.setId(ID_LIKE_1);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF, ID_COUNT_LIKE);
            layoutParams.rightMargin = (int) (0.01 * scW);

            layout_title.addView(like_icon_1, layoutParams);
            // Its clicks reach the ID_LIKE_1 case in onClick.
            like_icon_1.setOnClickListener(this);
        }
        // isLiked() rescans the likes and refreshes myLikePosition as a side effect.
        if (isLiked()) {
            like_icon_1.setImageResource(R.drawable.icon_like_s);
        } else {
            like_icon_1.setImageResource(R.drawable.icon_like_n);
        }

        // 描述
        if (tv_content == null) {
            // Created once and added to layout_content with 5% and 3% of the width as its left and
            // top margins.
            tv_content = new TextView(this);
            tv_content.setId(ID_CONTENT);
            tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv_content.setTextColor(CollectDetailActivity.this.getResources().getColor(R.color.text_gray_3));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (0.05 * scW);
            layoutParams.topMargin = (int) (0.03 * scW);
            layout_content.addView(tv_content, layoutParams);
        }

        // Added once, for the first item from feed images with flag 1, and shown only for such
        // items. It has no layout rules, so it
        // sits at the top left of layout_title.
        if (mCollect.getSource()!=null && mCollect.getSource().equals("feedImages") && jumpToFeedDetailTV == null && mCollect.getFlag() == 1) {
            jumpToFeedDetailTV = new TextView(this);
            jumpToFeedDetailTV.setText("查看该条动态 >>");
            jumpToFeedDetailTV.setTextColor(getResources().getColor(R.color.orange_text));
            LayoutParams pJumpTV = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            
            pJumpTV.leftMargin = (int) (0.05*scW);
            
            layout_title.addView(jumpToFeedDetailTV, pJumpTV);

            jumpToFeedDetailTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the feed detail for mCollect's source id, read when tapped.
                    UIHelper.showFeedDetailPage(CollectDetailActivity.this, mCollect.getSourceId(), -1);
                }
            });
        }
        // Recomputed on every call, so the link is hidden again when the shown item is not a
        // flag-1 feed image.
        if (jumpToFeedDetailTV != null) {
            jumpToFeedDetailTV.setVisibility(mCollect.getSource() != null && mCollect.getSource().equals("feedImages")
                    && mCollect.getFlag() == 1 ? View.VISIBLE : View.GONE);
        }

        // 描述内容
        if (mCollect.getText() != null && !mCollect.getText().equals("")) {
            tv_content.setText(mCollect.getText());
            tv_content.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(CollectDetailActivity.this).setItems(
                            new String[] {getString(R.string.copy)},
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if (which == 0) {
                                        // 拷贝描述到粘贴板
                                        CommTool.copy(mCollect.getText(), CollectDetailActivity.this);
                                    }
                                }
                            }).show();

                    return false;
                }
            });
            tv_content.setVisibility(View.VISIBLE);
        } else {
            tv_content.setVisibility(View.GONE);
        }

        // ----------所有赞用户图标----------

        layout_likeIcons.removeAllViews();
        if (likeList != null && likeList.size() > 0) {
            layout_likeIcons.setVisibility(View.VISIBLE);
            like_icon_2 = new ImageView(this);

            // The 16 px padding enlarges the touch area without enlarging the icon. Its click
            // reaches the ID_LIKE_2 case in onClick.
            int padding = 16;
            like_icon_2.setPadding(padding, padding, padding, padding);
            like_icon_2.setId(ID_LIKE_2);
            // Chooses the icon from the isLiked field, which the loop above resets and sets for
            // the current item.
            if (isLiked) {
                like_icon_2.setImageResource(R.drawable.icon_like_s);
            } else {
                like_icon_2.setImageResource(R.drawable.icon_like_p);
            }
            LayoutParams layoutParams = new LayoutParams((int) (0.055F * scW) + 2 * padding,
                    (int) (0.055F * scW) + 2 * padding);
            // Centres the icon in a row 0.094 of the width high. At 1080 px that is (101 - 91.4) /
            // 2, so the margin is 4 px.
            layoutParams.topMargin = (int) ((int) (0.094 * scW) - (0.055F * scW + 2 * padding)) / 2;
            layoutParams.leftMargin = (int) (0.0525 * scW);

            layout_likeIcons.addView(like_icon_2, layoutParams);
            like_icon_2.setOnClickListener(this);
            // --------------赞名单------------
            MyGridView likeGridView = new MyGridView(this);
            // A transparent selector, so tapped avatars show no highlight.
            likeGridView.setSelector(new ColorDrawable(0));
            likeGridView.setNumColumns(7);

            LikeIconGridAdapter likeAdapter = new LikeIconGridAdapter(this, likeList, -1);
            likeGridView.setVerticalSpacing((int) (scW * 0.0116));
            likeGridView.setHorizontalSpacing((int) (scW * 0.0116));
            likeGridView.setAdapter(likeAdapter);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            likeGridView.setPadding(0, 0, 0, 0);
            params.alignWithParent = false;
            params.leftMargin = (int) (padd_comment * scW);
            layout_likeIcons.addView(likeGridView, params);
            likeGridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the tapped user's profile.
                    WodeUtil.onAvatarClick(CollectDetailActivity.this, likeList.get(position).getUser(), 0, "相册");
                }
            });
        } else {

            layout_likeIcons.setVisibility(View.GONE);
        }

        // --------------评论区------------
        final List<Comment> comments = mCollect.getComments();

        // Created once. Whether it sits BELOW the like row is decided from the likes of the first
        // item drawn.
        if (commentLV == null) {
            commentLV = new MyListView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            lp.leftMargin = (int) (padd_comment * scW);

            if (likeList != null && likeList.size() > 0) {
                lp.addRule(RelativeLayout.BELOW, layout_likeIcons.getId());
            }

            layout_tv_comments.addView(commentLV, lp);

            // The item's owner or the comment's author may copy or delete; anyone else may only
            // copy. Deletion sends a DELETE, and CommentHandler(1, p) removes index p locally when
            // the reply arrives. Returning true stops the tap handler from also firing.
            commentLV.setOnItemLongClickListener(new OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int p,
                        long id) {
                    String[] items = {getString(R.string.copy), getString(R.string.delete_comment)};
                    String uid = SPTool.getString(CollectDetailActivity.this, "uid", "");
                    Comment comment = mCollect.getComments().get(p);

                    if (mCollect.getUid().equals(uid) || comment.getUser().getId().equals(uid)) {
                        new AlertDialog.Builder(CollectDetailActivity.this).setItems(
                                items,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {// 复制到剪贴板
                                            CommTool.copy(mCollect.getComments().get(p).getText(),
                                                    CollectDetailActivity.this);

                                        } else if (which == 1) {// 删除评论
                                            NetUtils<JsonBase> netUtils = new NetUtils<JsonBase>(
                                                    CollectDetailActivity.this.pd, CollectDetailActivity.this);
                                            netUtils.delete("/v1/favorites/" + mCollect.getId()
                                                    + "/comments/"
                                                    + mCollect.getComments().get(p).getId(),
                                                    null,
                                                    new CommentHandler(1, p),
                                                    JsonBase.class);
                                        }
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(CollectDetailActivity.this).setItems(
                                new String[] {getString(R.string.copy)},
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {// 复制到剪贴板
                                            CommTool.copy(mCollect.getComments().get(p).getText(),
                                                    CollectDetailActivity.this);
                                        }
                                    }
                                }).show();

                    }

                    return true;
                }
            });
            commentLV.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping another user's comment prefills "@alias " and records that user as
                    // the mention; the user's own comments are ignored.
                    User user = mCollect.getComments().get(position).getUser();
                    if (!user.getId().equals(SPTool.getUid(CollectDetailActivity.this))) {
                        et_comment.setText("@"
                                + WodeApp.getInstance().getAliasByUser(user)
                                + " ");
                        mentionId = user.getId();
                        mentionNickname = user.getNickname();
                        mentionAlias = WodeApp.getInstance().getAliasByUser(user);
                    }
                }
            });
        }

        // A new adapter is set on each call. getCount and getItem use the list captured here while
        // getView reads mCollect's list. These stay the same list, because every change of
        // mCollect is followed by fillData, which replaces the adapter.
        if (comments != null && comments.size() > 0) {
            commentLV.setVisibility(View.VISIBLE);
            commentLV.setAdapter(new BaseAdapter() {

                @Override
                public View getView(final int position, View view, ViewGroup parent) {
                    Comment comment = mCollect.getComments().get(position);
                    CommentItemHolder holder;

                    // A row's text view is created in code and added to comment_tv_container once
                    // per inflated row, then reused through the holder.
                    if (view == null) {
                        view = inflater.inflate(R.layout.item_comment, null);
                        holder = new CommentItemHolder();
                        holder.avatar = (RoundAngleImageView) view
                                .findViewById(R.id.comment_avatar);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                (int) (0.094 * scW), (int) (0.094 * scW));

                        holder.avatar.setLayoutParams(lp);

                        LinearLayout commentTV_container = (LinearLayout) view
                                .findViewById(R.id.comment_tv_container);

                        EmojiconTextView contentTV = new EmojiconTextView(CollectDetailActivity.this);

                        contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        contentTV.setTextColor(0xff333333);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        commentTV_container.addView(contentTV, layoutParams);
                        holder.content = contentTV;
                        holder.time = (TextView) view.findViewById(R.id.time);

                        view.setTag(holder);
                    } else {
                        holder = (CommentItemHolder) view.getTag();
                    }
                    // Falls back to the default avatar when the comment has no user or no avatar
                    // URL.
                    if (comment.getUser() == null || comment.getUser().getAvatarUrl() == null) {
                        holder.avatar.setImageBitmap(WodeApp.default_avatar);
                    } else {
                        fBitmap.display(holder.avatar, comment.getUser().getAvatarUrl(),
                                WodeApp.default_avatar, WodeApp.default_avatar);
                    }
                    String nickName = WodeApp.getInstance().getAliasByUser(comment.getUser());
                    String text;
                    // A non-null nickname keeps the bold span's length defined.
                    if (nickName == null) {
                        nickName = "(null)";
                    }
                    // A reply reads "Bob: @Amy hi", a plain comment "Bob: hi". The span from 0 to
                    // nickName.length() + 1 bolds "Bob:", which is 3 + 1 = 4 characters.
                    if (comment.getParent() != null && comment.getParent().getId() != null) {
                        text = nickName + ": @"
                                + WodeApp.getInstance().getAliasByUser(comment.getParent()) + " "
                                + comment.getText();
                    } else {
                        text = nickName + ": " + comment.getText();
                    }

                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, nickName.length() + 1,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.content.setText(spannableStringBuilder);

                    holder.time.setText(StringUtils.getFriendlyTimeStr(
                            comment.getCreatedTime(), 2));

                    holder.avatar.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the commenter's profile from the avatar.
                            WodeUtil.onAvatarClick(CollectDetailActivity.this, comment.getUser(), 0, "相册");
                        }
                    });
                    return view;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return comments.get(position);
                }

                @Override
                public int getCount() {
                    return comments.size();
                }
            });
        } else if (comments == null || comments.size() == 0) {
            commentLV.setVisibility(View.GONE);
        }
        // gallery
        if (favoriesURLArray == null) {
            mGallery.setAdapter(galleryAdapter);
        }

    }

    /**
     * Shows one page in single-item mode and one page per URL otherwise. Each image is a square as
     * wide as the screen.
     */
    BaseAdapter galleryAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            GalleryHolder holder;
            if (view == null) {
                holder = new GalleryHolder();
                view = inflater.inflate(R.layout.item_gallery_iv, null);
                holder.iv = (ImageView) view.findViewById(R.id.gallery_iv);
                int scW = CommTool.getScreenWidth(CollectDetailActivity.this);
                LayoutParams p = new LayoutParams(scW, scW);
                holder.iv.setLayoutParams(p);
                view.setTag(holder);
            } else {
                holder = (GalleryHolder) view.getTag();
            }
            if (favoriesURLArray == null) {
                // Single-item mode shows mCollect's target URL whatever the position.
                fBitmap.display(holder.iv, mCollect.getTarget().getUrl(), WodeApp.default_bg);
            } else {
                fBitmap.display(holder.iv, favoriesURLArray.get(position), WodeApp.default_bg);
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            if (favoriesURLArray == null) {
                return 1;
            }
            return favoriesURLArray.size();
        }
    };

    @Override
    public void onClick(View v) {
        // Routes clicks by view id.
        switch (v.getId()) {
            // Switches between the emoji panel and the soft keyboard and swaps the button's icon
            // to match.
            case R.id.commentEtImageBtn://点击切换键盘
                if (isEmoji) {
                    hideKeyBoard();
                    emoji_layout.setVisibility(View.VISIBLE);
                    isEmoji = false;
                    commentEtImageBtn.setBackgroundResource(R.drawable.feed_comment_keyboard);
                }else{
                    isEmoji = true;
                    commentEtImageBtn.setBackgroundResource(R.drawable.feed_comment_face);
                    emoji_layout.setVisibility(View.GONE);
                    et_comment.requestFocus();
                    showKeyboard();
                    
                }
                break;
            // Tapping the text box hides the emoji panel and shows the face icon.
            case R.id.et_comment:
                emoji_layout.setVisibility(View.GONE);
                commentEtImageBtn.setBackgroundResource(R.drawable.feed_comment_face);
                break;
			case R.id.btn_send: // 发送评论
                // A text of spaces passes this check, then trims to empty and is refused below
                // with the same toast.
                if (!TextUtils.isEmpty(et_comment.getText())) {
                    String commentText  = et_comment.getText().toString().trim();
                	NetUtils<WD_RS_Comment> util = new NetUtils<WD_RS_Comment>(null,
                			CollectDetailActivity.this);
                	MyAjaxParams params = new MyAjaxParams();
                	// The mention is removed only when the text starts with "@" plus mentionAlias.
                	// For example, "@Amy hi" with mentionAlias "Amy" leaves " hi".
                	if (commentText .startsWith("@"+mentionAlias)) {
                		commentText = commentText.substring(("@"+mentionAlias).length());
					}
                	if (TextUtils.isEmpty(commentText)) {
                		MyToast.showText(getString(R.string.no_emtpycomment));
                		break;
                	}
                	// The parent object {id, nickname} goes with the text only when a mention was
                	// set by tapping a comment.
                	params.put("text", commentText);

                    JSONObject obj = new JSONObject();
					try {
						if (mentionId != null) {
							obj.put("id", mentionId);
							obj.put("nickname", mentionNickname);
							params.put("parent", obj.toString());
						}

						util.post("/v1/favorites/" + mCollect.getId() + "/comments",
	                			params.getParamsJson(), new CommentHandler(
	                					0), WD_RS_Comment.class);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The box is cleared as soon as the post is sent; CommentHandler clears it
					// again when the reply arrives.
					et_comment.setText("");
                }else{
        		    MyToast.showText(getString(R.string.no_emtpycomment));
                }
				break;
			case ID_LIKE_2:// 所有点赞图标
			case ID_LIKE_1: // 最左边,赞按钮
            	// Both like icons share this branch. If the current user has liked the item, the
            	// like at myLikePosition, just refreshed by isLiked(), is deleted and
            	// LikeHandler(2) runs. Otherwise a like is posted and LikeHandler(1) runs.
            	if (isLiked()) {
					String uid = SPTool
							.getString(CollectDetailActivity.this, "uid", "");
					//查找当前登录的用户是否和点赞用户附中uid匹配，匹配的话取消点赞
					NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(null,
							CollectDetailActivity.this);
					util.delete("/v1/favorites/" + mCollect.getId() + "/like/"
							+ mCollect.getLike().get(myLikePosition).getId(), null,
							new LikeHandler(2),
							WD_RS_Like.class);
				} else {// 未被登录用户点赞
					// ---添加点赞数据---
					NetUtils<WD_RS_Like> util = new NetUtils<WD_RS_Like>(null,
							CollectDetailActivity.this);
					MyAjaxParams params = new MyAjaxParams();
					util.post("/v1/favorites/" + mCollect.getId() + "/like",
							params.getParamsJson(), new LikeHandler(1),
							WD_RS_Like.class);
				}
				break;
		}
	}

    private OnItemClickListener emojiGridOnItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The INI.DEL entry sends a delete key press to the box, removing the character before
			// the cursor. Any other emoji is appended at the end of the text.
			Emojicon emoji = (Emojicon) parent.getItemAtPosition(position);
			if(emoji.getEmoji().equals(Emojicon.newString(INI.DEL)))
	    	{    		
	    		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
	    		        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);    		
	    		et_comment.dispatchKeyEvent(event);
	    	}
	    	else
	    	{
	    		et_comment.append(emoji.getEmoji());
	    	}				
		}
	};
  
    /**
     * Applies a like reply to mCollect: action 1 after adding a like, action 2 after removing one.
     */
    class LikeHandler extends Handler {
        private int action;

        public LikeHandler(int action) {
            this.action = action;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (action == 1) {// 请求点赞handler
                // Builds a Like from the reply's id, feed id and time with the current user. It
                // goes to index 0, which matches myLikePosition = 0. With a null like list nothing
                // is added.
                WD_RS_Like rs_Like = (WD_RS_Like) msg.obj;
                RS_Like result = rs_Like.getResult();
                User u = new User().getUser(CollectDetailActivity.this);
                Like like = new Like(result.getId(), result.getFeedId(), result.getCreatedTime(), u, 0);
                myLikePosition = 0;// 本地添加，默认放到第一个
                if (mCollect.getLike() != null) {
                    mCollect.getLike().add(0, like);
                }

                fillData();
            } else if (action == 2) {// 取消点赞handler
                // Removes the entry at myLikePosition, which isLiked() set just before the
                // request.
                isLiked = false;
                mCollect.getLike().remove(myLikePosition);
                like_icon_1.setBackgroundResource(R.drawable.icon_like_n);
                if (like_icon_2 != null) {
                    like_icon_2.setImageResource(R.drawable.icon_like_p);
                }
                fillData();
            }

        }
    }

    /**
     * Applies a comment reply to mCollect: action 0 after posting, action 1 after deleting the
     * comment at itemPosition.
     */
    class CommentHandler extends Handler {
        private int action;
        private int itemPosition;

        public CommentHandler(int action) {
            this.action = action;
        }

        public CommentHandler(int action, int i) {
            this.action = action;
            this.itemPosition = i;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (action == 0) {// 评论handler
                et_comment.setText("");
                WD_RS_Comment wdRsComment = (WD_RS_Comment) msg.obj;
                RS_Comment result = wdRsComment.getResult();
                User user = result.getUser();
                // The user's nickname and avatar are taken from the stored values for the local
                // user.
                user.setNickname(SPTool.getString(CollectDetailActivity.this, "nickname", "")); // 默认的
                user.setAvatarUrl(SPTool.getString(CollectDetailActivity.this, "avatarUrl", "")); // 默认的
                Comment comment = new Comment(result.getId(), user,
                        result.getText(), 0, result.getCreatedTime(), new User(mentionId, mentionNickname, null));
                mentionId = null;
                mentionNickname = null;
                mentionAlias = null;
                mCollect.getComments().add(comment);
                fillData();
                hideKeyBoard();
                emoji_layout.setVisibility(View.GONE);
                // Posted so the scroll runs after the layout changes made by fillData.
                new Handler().post(new Runnable() {
                    public void run() {
                        FeedSC.fullScroll(View.FOCUS_DOWN);
                    }
                });

            } else if (action == 1) {// 删除handler
                // Uses the position captured when the long press opened the menu.
                mCollect.getComments().remove(itemPosition);
                fillData();
            }

        }
    }

    /**
     * Holds a gallery page's image view so recycled pages skip findViewById.
     */
    class GalleryHolder {
        ImageView iv;
    }

    /**
     * Holds a comment row's avatar, text and time views.
     */
    class CommentItemHolder {
        RoundAngleImageView avatar;
        EmojiconTextView content;
        TextView time;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 更改监听BACK键时执行的方法
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    onFinish();
                    return true;
            }

        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Returns result 18 with the ids still in the list. In single-item mode the list is null.
     */
    private void onFinish(){
        Intent intent = new Intent();
        intent.putStringArrayListExtra("ids", favorityIDArray);
        setResult(18, intent);
        finish();
    }

    /**
     * Scans mCollect's likes for the stored "uid" and stores the match's index in myLikePosition.
     * It returns false for a null or empty list.
     */
    public boolean isLiked() {
        List<Like> likeList = mCollect.getLike();
        if (likeList != null && likeList.size() > 0) {
            for (int i = 0; i < likeList.size(); i++) {
                User user = likeList.get(i).getUser();
                if (user != null && user.getId().equals(SPTool.getString(this, "uid", ""))) {
                    myLikePosition = i;
                    return true;
                }
            }
        }
        return false;
    }

}
