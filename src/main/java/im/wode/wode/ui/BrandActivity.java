/*
 * Lets the user toggle brand preferences in four grids (digital, dress, car, daily) and, on
 * leaving, saves and uploads them only when the selection changed. init loads the saved
 * PreferenceLibResult from WodeApp, takes its four brand lists, records a key built from their
 * selection flags, sorts the lists and binds each one to a grid. Item clicks flip isSelected
 * directly on those list objects. Back, from the title bar or the hardware key, goes through
 * onFinished, which compares a fresh key with the original. On a change it saves plResult, builds
 * a UserPreference JSON body holding only brand ids and sends it with a PUT, and the handler
 * finishes the activity when the response arrives.
 */
package im.wode.wode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import im.wode.wode.Adapters.PreferenceGridViewAdapter;
import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.base.BaseActivity;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.bean.UserPreference;
import im.wode.wode.bean.preference.PreferenceAttr;
import im.wode.wode.bean.preference.PreferenceBrand;
import im.wode.wode.bean.preference.PreferenceLibResult;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity:选择品牌
 */
public class BrandActivity extends BaseActivity {

    /**
     * These lists are taken from the brand section of plResult, so toggling an item here also
     * changes what SavePreference and makeJsonObj later read.
     */
    private List<PreferenceAttr> digitalPAs,dressPAs,carPAs,dailyPAs;
    private MyGridView digitalGrid,dressGrid,carGrid,dailyGrid;
    private RelativeLayout bottomLayout;

    private PreferenceLibResult plResult;
    /**
     * originKey is the selection key taken when the page opens; newKey is recomputed in onFinished
     * and compared with it.
     */
    private String originKey="",newKey="";
    /**
     * Set before the request starts, so a second back press while waiting finishes at once instead
     * of uploading again.
     */
    private boolean isSynchronized=false;//标记是否已经跟服务器同步过（如果用户未做任何更改，则不用同步）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_brand);
        init();
        //反馈很棒
        bottomLayout=(RelativeLayout)findViewById(R.id.bottomLayout);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showFeedbackPage(BrandActivity.this,"preferences");
            }
        });
    }

    private void init(){

        getTitleBar().initTitleText(R.string.use);
        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrandActivity.this.onFinished();
            }
        });

        digitalGrid=(MyGridView)findViewById(R.id.digitalGrid);
        dressGrid=(MyGridView)findViewById(R.id.dressGrid);
        carGrid=(MyGridView)findViewById(R.id.carGrid);
        dailyGrid=(MyGridView)findViewById(R.id.dailyGrid);

        // If getSavedPreference or any getter in this chain returns null, init throws a
        // NullPointerException.
        plResult=WodeApp.getInstance().getSavedPreference();
        PreferenceBrand pb=plResult.getpLib().getBrand();
        digitalPAs =pb.getDigitalAttrs();
        dressPAs=pb.getDressAttrs();
        carPAs=pb.getCarAttrs();
        dailyPAs=pb.getDailyAttrs();

        //保存原始用户的选择数据，计算生成一个字符串
        originKey = calculateKey();

        Collections.sort(digitalPAs);
        Collections.sort(carPAs);
        Collections.sort(dressPAs);
        Collections.sort(dailyPAs);

        // One listener serves all four grids; it finds the grid and the item from the parent it is
        // given.
        digitalGrid.setOnItemClickListener(gridOnItemClickListener);
        dressGrid.setOnItemClickListener(gridOnItemClickListener);
        dailyGrid.setOnItemClickListener(gridOnItemClickListener);
        carGrid.setOnItemClickListener(gridOnItemClickListener);

        // setDataToGrid casts each list to ArrayList, so the lists from PreferenceBrand must be
        // ArrayList instances.
        setDataToGrid(carPAs,carGrid);
        setDataToGrid(dailyPAs,dailyGrid);
        setDataToGrid(digitalPAs,digitalGrid);
        setDataToGrid(dressPAs,dressGrid);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is intercepted and consumed; the up event and every other
        // key follow the default path.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    onFinished();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    //计算用户本次操作跟原始数据相比是否有了变化
    private void onFinished(){
        // Example: three brands flagged 1,0,0 give the key "100"; toggling the second gives "110",
        // which differs, so the save-and-sync branch runs.
        newKey = calculateKey();

        if (originKey.equals(newKey) || isSynchronized){
            finish();
        }else{
            isSynchronized=true;
            //用户做了更改，则存储至Sp，并且与服务器同步，完了再finish
            WodeApp.getInstance().SavePreference(plResult);
            // If makeJsonObj returns null, requestSyncToServer finishes with RESULT_CANCELED
            // instead of sending anything.
            requestSyncToServer(makeJsonObj());
        }
    }

    private void requestSyncToServer(JSONObject jsonObj){
        if (null==jsonObj){
            setResult(Activity.RESULT_CANCELED);
            finish();
        }else {
            NetUtils<JsonBase> util=new NetUtils<JsonBase>(pd,this);
            // The PUT path ends with the value stored under "uid"; if none is stored, the path
            // ends in a slash. The response is delivered to handler.
            util.put("/v1/preferences/"+ SPTool.getString(this, "uid", ""), jsonObj,handler,JsonBase.class);
        }
    }

    private JSONObject makeJsonObj(){
        Gson g=new Gson();
        List<String> brandId=new ArrayList<String>();
        //把品牌下的四个列表(car,daily,digital,dress)合并到一个新列表
        List<PreferenceAttr> pAttrs=plResult.getpLib().getPlace().getPreferenceAttrs();
        // The car, daily, digital and dress lists are copied into one new list, so the lists held
        // in plResult are not extended.
        pAttrs=new ArrayList<PreferenceAttr>(plResult.getpLib().getBrand().getCarAttrs());
        pAttrs.addAll(plResult.getpLib().getBrand().getDailyAttrs());
        pAttrs.addAll(plResult.getpLib().getBrand().getDigitalAttrs());
        pAttrs.addAll(plResult.getpLib().getBrand().getDressAttrs());
        if (null!=pAttrs){
            // Only items whose isSelected is exactly 1 contribute their pid, in the order of the
            // combined list above.
            for (PreferenceAttr pa :pAttrs){
                if (pa.getIsSelected()==1)
                    brandId.add(pa.getPid());
            }
        }

        UserPreference up=new UserPreference();
        up.setBrands(brandId);
        // Hobbies and places are null, so this body carries only brands; a default Gson leaves
        // null fields out of its JSON.
        up.setHobbys(null);
        up.setPlaces(null);
        JSONObject object=null;
        try {
            String json=g.toJson(up);
            object=new JSONObject(json);
        } catch (JSONException e) {
        }
        return object;
    }

    private AdapterView.OnItemClickListener gridOnItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on the grid adapter's getItem returning the PreferenceAttr at that position.
            PreferenceAttr preferenceAttr=(PreferenceAttr)parent.getItemAtPosition(position);
            //改变它的isSelected的属性
            if (preferenceAttr.getIsSelected()==1){
                preferenceAttr.setIsSelected(0);
            }else{
                preferenceAttr.setIsSelected(1);
            }
            MyGridView grid=(MyGridView)parent;
            //notify数据适配器更新
            ((PreferenceGridViewAdapter)grid.getAdapter()).notifyDataSetChanged();
        }
    };

    //给用户的选择数据生成一个字符串，用于跟原始数据进行比对
    private String calculateKey(){
        // Concatenates every flag in digital, dress, car, daily order; for example, digital [1,0]
        // and dress [1] give "101".
        StringBuffer sb=new StringBuffer();
        for (int i=0;i<digitalPAs.size();i++){
            sb.append(digitalPAs.get(i).getIsSelected());
        }
        for (int i=0;i<dressPAs.size();i++){
            sb.append(dressPAs.get(i).getIsSelected());
        }
        for (int i=0;i<carPAs.size();i++){
            sb.append(carPAs.get(i).getIsSelected());
        }
        for (int i=0;i<dailyPAs.size();i++){
            sb.append(dailyPAs.get(i).getIsSelected());
        }
        return sb.toString();
    }

    private void setDataToGrid(List<PreferenceAttr> list, MyGridView grid){
        // Each grid gets a fresh adapter built around its own list.
        PreferenceGridViewAdapter adapter=new PreferenceGridViewAdapter(this);
        adapter.setList((ArrayList<PreferenceAttr>) list);
        grid.setAdapter(adapter);
    }

    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JsonBase jBase=(JsonBase)msg.obj;
            // Any response message finishes with RESULT_OK; the returned code is only printed.
            setResult(Activity.RESULT_OK);
            finish();
            System.out.println("CODE==>"+jBase.getCode());
        }
    };
}
