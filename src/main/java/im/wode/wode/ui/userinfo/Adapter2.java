/*
 * Shows a user's favorite albums as a single-row list whose only page hosts a grid of album cells.
 * The constructor uses the uid to decide whether the page is the signed-in user's own (pageInfo
 * 273) or someone else's (546). On the own page, the inner grid adapter adds a trailing cell that
 * prompts for a name and posts a new album to /v1/favorites/groups. requestAlbumList refills the
 * shared albumList from the server and rebinds the grid, and it expects getView to have created
 * albumGridView already. Tapping an album opens CollectGridActivity with that album's details.
 */
package im.wode.wode.ui.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.optimizely.Optimizely;

import im.wode.wode.R;
import im.wode.wode.abastrct.CustomETDialogListener;
import im.wode.wode.bean.Album;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.WDAlbum;
import im.wode.wode.bean.WDAlbumList;
import im.wode.wode.ui.CollectGridActivity;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.LoadingDialog;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.MyGridView;
import im.wode.wode.widget.PullListView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：用户中心Adapter
 */
public class Adapter2 extends BaseAdapter {

    /**
     * These are result codes for the collection screens; RESULT_EDIT_COLLECT_FOLDER and
     * RESULT_COLLECT_GRID both equal 2.
     */
    public static final int RESULT_EDIT_COLLECT_FOLDER   = 2;
    public static final int RESULT_DELETE_COLLECT_FOLDER = 3;
    public static final int RESULT_RENAME_COLLECT_FOLDER = 4;
    private static int RESULT_COLLECT_GRID = 2;
    /**
     * The inner adapter for the album grid reads albumList, pageInfo, scW and fb from the outer
     * adapter, so its cells follow any refill of that list once notifyDataSetChanged is called.
     */
    BaseAdapter albumAdapter = new BaseAdapter() {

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
            // On the own page the count is one more than the album count, which makes room for the
            // add-album cell at index albumList.size(). For example, 4 albums give 5 cells:
            // indexes 0 to 3 hold albums and 4 holds the add cell.
            if (pageInfo == 273) {
                return albumList.size() + 1;
            } else if (pageInfo == 546) {
                return albumList.size();
            }
            return albumList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell and ignores convertView, so no state from an earlier
            // binding carries over.
            RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.item_album_user, null);
            // Cell size follows screen width. At a width of 1080 a cell is 316 by 405, since
            // 1080×0.293=316.44 is truncated and 1080×0.375 is 405.
            itemView.setLayoutParams(new AbsListView.LayoutParams((int) (scW * 0.293),
                    (int) (scW * 0.375)));

            TextView title = (TextView) itemView.findViewById(R.id.album_title);
            ImageView album_cover = (ImageView) itemView.findViewById(R.id.album_cover);
            ImageView cover = (ImageView) itemView.findViewById(R.id.cover);
            ImageView album_main = (ImageView) itemView.findViewById(R.id.album_main);

            if (position != albumList.size()) {
                Album album = albumList.get(position);
                title.setText(album.getName());
                // An album with a cover loads its URL through FinalBitmap and shows the cover
                // frame. Without a cover, system albums get an icon chosen by exact name match,
                // and every other type shares the custom icon.
                if (album.getCover() != null) {
                    fb.display(album_cover, album.getCover().getUrl());
                    cover.setVisibility(View.VISIBLE);
                } else {
                    cover.setVisibility(View.INVISIBLE);
                    if (album.getType().equals("system")) {
                        if (album.getName().equals("我喜欢")) {
                            album_cover.setBackgroundResource(R.drawable.album_icon_ilike);
                        } else if (album.getName().equals("我想要")) {
                            album_cover.setBackgroundResource(R.drawable.album_icon_iwant);
                        } else {
                            album_cover.setBackgroundResource(R.drawable.album_icon_iphoto);
                        }
                    } else {
                        album_cover.setBackgroundResource(R.drawable.album_icon_custom);
                    }
                }
            } else if (position == albumList.size()) {
                album_cover.setBackgroundResource(R.drawable.add_album);
                album_main.setVisibility(View.INVISIBLE);
                title.setText("新的相册");
                itemView.findViewById(R.id.album_right).setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.album_bottom).setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.album_corner).setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.album_main).setVisibility(View.INVISIBLE);
                cover.setVisibility(View.INVISIBLE);

                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final LoadingDialog pd = new LoadingDialog(mContext);
                        pd.setDialogText(mContext.getString(R.string.loading_text));
                        UIHelper.showCustomETDialog(mContext, "创建新的相册", "输入新的相册名称", new CustomETDialogListener() {
                            @Override
                            public void onClick(String etString) {
                                NetUtils<WDAlbum> util = new NetUtils<WDAlbum>(pd, mContext);
                                JSONObject jsonObj = new JSONObject();
                                try {
                                    jsonObj.put("name", etString);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The created album is appended at the end of albumList, so the
                                // add cell, which always sits at index albumList.size(), stays
                                // last. The adapter currently attached to the grid is then
                                // notified.
                                util.post("/v1/favorites/groups", jsonObj, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        WDAlbum wdAlbum = (WDAlbum) msg.obj;
                                        Album album = wdAlbum.getResult();
                                        albumList.add(albumList.size(), album);
                                        BaseAdapter baseAdapter = (BaseAdapter) albumGridView.getAdapter();
                                        baseAdapter.notifyDataSetChanged();
                                    }
                                }, WDAlbum.class);
                            }
                        }, "标题不能为空");
                    }
                });
            }

            return itemView;
        }
    };
    /**
     * This loading dialog is shown by requestAlbumList and is recreated on each call.
     */
    LoadingDialog dialog;
    private FinalBitmap fb;
    private int    currentPosition;
    private Context mContext;
    private String userID;
    List<Feed> mList;
    private PullListView rtLV;
    private LayoutInflater inflater2;
    LayoutInflater inflater;
    private View layout;

    private List<Album> albumList;
    //状态 273：自己的相册页面  546：其他人相册页面
    private int         pageInfo;
    private MyGridView  albumGridView;
    /**
     * Screen width from CommTool, used to scale the cell size, grid padding and spacing.
     */
    private int         scW;
    private String umengSource;

    public Adapter2(Context context, PullListView rtLV, String uid,
                    List<Album> aList, String umengSource) {
        this.mContext = context;
        this.userID = uid;
        this.rtLV = rtLV;
        this.albumList = aList;
        this.umengSource = umengSource;
        inflater = LayoutInflater.from(mContext);
        fb = FinalBitmap.create(context);
        // The uid must be non-null here; matching the uid stored by SPTool marks the page as the
        // user's own.
        if (uid.equals(SPTool.getUid(mContext))) {
            pageInfo = 273;
        } else {
            pageInfo = 546;
        }
        scW = CommTool.getScreenWidth(mContext);
    }


    /**
     * Replaces the contents of the shared albumList in place rather than reassigning the field, so
     * both the grid adapter and the item-click lookups see the new albums.
     */
    public void requestAlbumList() {
        dialog = new LoadingDialog(mContext);
        dialog.setDialogText(mContext.getString(R.string.loading_text));
        NetUtils<WDAlbumList> utils = new NetUtils<WDAlbumList>(dialog, mContext);
        utils.get("/v1/favorites/groups?uid=" + userID, null, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                WDAlbumList wdAlbum = (WDAlbumList) msg.obj;
                albumList.clear();
                albumList.addAll(wdAlbum.getResult());
                // The grid is rebound only when UserActivity reports tab 1 as selected; otherwise
                // the data is still updated, but the view is left alone and the skip is logged.
                // This cast requires mContext to be a UserActivity.
                int currentSelected = ((UserActivity) mContext).getCurrSelected();
                if(currentSelected==1){
                    albumGridView.setAdapter(albumAdapter);
                    albumAdapter.notifyDataSetChanged();
                    albumGridView.setVisibility(View.VISIBLE);
                }else{
                    LogWrapper.e("--Adapter2--", "拦截界面切换.adapter2");
                }
            }

        }, WDAlbumList.class, false, true);
    }

    @Override
    public int getCount() {
        // The outer list always has exactly one row, the album page.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each call inflates a fresh page and reassigns albumGridView to its grid, so
        // requestAlbumList and the create-album handler act on the most recently built grid.
        View pageView = inflater.inflate(R.layout.xxx_item_page2, null);

        albumGridView = (MyGridView) pageView.findViewById(R.id.albumGrid);
        // Padding and spacing scale with width. At 1080, each side's padding is 157, vertical
        // spacing is 54 and horizontal spacing is 127.
        albumGridView.setPadding((int) (scW * 0.146), 0, (int) (scW * 0.146), 0);
        albumGridView.setVerticalSpacing((int) (scW * 0.05));
        albumGridView.setHorizontalSpacing((int) (scW * 0.118));
        albumGridView.setGravity(Gravity.CENTER);
        albumGridView.setAdapter(albumAdapter);

        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The analytics event is tracked only when the page was opened from the source
                // marked by that string.
                if ("有趣的人".equals(umengSource)) {
                    Optimizely.trackEvent("funnyfriend_album_view");
                }
                // The tapped position becomes the request code for startActivityForResult, which
                // ties the result back to that album; mContext must be a FragmentActivity.
                Intent i = new Intent();
                i.setClass(mContext, CollectGridActivity.class);
                i.putExtra("groupid", albumList.get(position).getId());
                i.putExtra("position", position);
                i.putExtra("type", albumList.get(position).getType());
                i.putExtra("uid", userID);
                i.putExtra("title", albumList.get(position).getName());
                i.putExtra("shareUrl", albumList.get(position).getUrl());
                i.putExtra("from", "collectgrid");
                // The cover URL and cover object are added only when the album has a cover;
                // otherwise those extras are absent.
                if (albumList.get(position) != null && albumList.get(position).getCover() != null) {
                    i.putExtra("coverUrl", albumList.get(position).getCover().getUrl());
                    i.putExtra("cover", albumList.get(position).getCover());
                }

                ((FragmentActivity) mContext).startActivityForResult(i, position);
            }
        });

        return pageView;

    }
}
