/*
 * Shows a paged grid of flower-care knowledge entries loaded from a server, where pull-down
 * reloads from page 1 and pull-up appends the next page. A successful non-empty response is parsed
 * into KnowledgeBean items, written to a GBK cache file and passed to setAdapter. setAdapter
 * creates the adapter on the first list and appends later pages to it. Offline, the list comes
 * from that cache file or, if none exists yet, from a bundled asset. The pull handlers and
 * response callbacks share page and isLoading, and the callbacks step page back when a later page
 * fails or comes back empty.
 */
package com.miviren.flower.activity.knowledge;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.activity.search.SearchActivity;
import com.miviren.flower.adapter.KnowledgeAdapter;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.KnowledgeBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.NetworkStatus;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.BitmapUtil;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.Utils;
import com.miviren.flower.view.CustomAlertDialogBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * 养花知识列表
 */

public class KnowLedgeListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView>,DialogInterface.OnClickListener {
    private PullToRefreshGridView mPullToRefreshGridView;
    private GridView mKnowledgeGrid;
    private KnowledgeAdapter mAdapter;
    private List<KnowledgeBean> mKnowledgeList;
    /**
     * Reset to 1 by pull-down and raised by pull-up, then lowered again when a later page fails or
     * is empty, so the next pull-up asks for the same page.
     */
    private int page = 1;// 分页加载页码
    /**
     * Set in onStart and cleared in onFinish; the pull handlers check it so a second request is
     * not sent while one is in flight.
     */
    private boolean isLoading = false;// 是否正在加载数据
    private Dialog dialog;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long mExitTime;

    @Override
    public void initView() {
        setContentView(R.layout.activity_knowledge_list);
        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.knowledge_gridview);
        mKnowledgeGrid = mPullToRefreshGridView.getRefreshableView();
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);//设置上拉下拉
        // The dialog is built once here so onItemClick can show it whenever a tap happens offline.
        noNetDialog();
    }

    @Override
    public void initData() {
        // Offline, no request is sent and the cached or bundled list is shown instead, once; a
        // pull-up keeps its page for the next pull online.
        if(!NetworkStatus.getInstance().isConnected()){//无网状态下，取缓存数据
            // Page 1 covers the first load and a pull-down; a larger page means a pull-up has
            // already incremented it, so that step is undone and the indicator stopped.
            if (page == 1) {
                getCacheData();
            } else {
                page--;
                mPullToRefreshGridView.onRefreshComplete();
            }
            return;
        }
        getKnowData();
    }

    /**
     * 请求网络获取养花知识
     */
    private void getKnowData() {
        String url = ProtocolService.getKnowledgeListURL();
        RequestParams params = ProtocolService.getInstance(this).getKnowledgeListParams(page);
        FlowerHttpClient.post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                isLoading = true;
                mPullToRefreshGridView.isRefreshing();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                // Runs after both success and failure, so the pull indicator is stopped either
                // way.
                mPullToRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("flowerdev","养花知识列表："+response.toString());
                // restype 0 carries a list; restype 1 with the message "数据为空" marks an empty page.
                // Any other value leaves the grid unchanged.
                int restype = response.optInt("restype");
                String message = response.optString("message");
                if (0 == restype) {
                    // Holds only this page's items; setAdapter appends them to the existing
                    // adapter. The cache is overwritten with each non-empty page, so after pulling
                    // up to page 3 the file holds only page 3.
                    mKnowledgeList = JSON.parseArray(response.optJSONArray("list").toString(), KnowledgeBean.class);
                    if(mKnowledgeList!=null&&!mKnowledgeList.isEmpty()){
                        saveKnowledgeListData(response.toString());
                    }
                    setAdapter();
                } else if (1 == restype && message.equals("数据为空")) {
                    // An empty page 1 falls through, and nothing new is shown.
                    if (page > 1) {
                        // The next pull-up asks for the same page again.
                        page--;
                        Toast.makeText(getApplicationContext(), "已是最后一页", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mPullToRefreshGridView.onRefreshComplete();
                if (page > 1) {
                    page--;
                }
            }
        }, new OnCheckNetCallBack() {
            @Override
            public void checkNet(boolean isConnect) {
                if(!isConnect){//无网状态下
                    getCacheData();
                }
            }
        });
    }

    /**
     * Stops the pull indicator first, because no HTTP callback will run for this load. It reads
     * the file written by saveKnowledgeListData, or else the bundled asset decoded as GB2312, and
     * parses its "list" array as the network path does. Any error is printed and nothing is shown.
     */
    private void getCacheData() {
        mPullToRefreshGridView.onRefreshComplete();
        File knowlegelistFile = new File(FlowerApplication.getInstance().getKnowledgeListCacheDir(),"knowledgelist.txt");
        try {
            String response = "";
            if(knowlegelistFile.exists()){
                response = BitmapUtil.convertCodeAndGetText(knowlegelistFile.getAbsolutePath());
            }else{
                InputStream is = getAssets().open("knowledgelist.txt");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                response = EncodingUtils.getString(buffer, "GB2312");
            }
            System.out.println("本地养花知识"+response);
            JSONObject json = new JSONObject(response);
            mKnowledgeList = JSON.parseArray(json.optJSONArray("list").toString(), KnowledgeBean.class);
            setAdapter();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //缓存养花知识列表数据
    private void saveKnowledgeListData(String content){
        File knowledgeListFile = null;
        try {
            knowledgeListFile = new File(FlowerApplication.getInstance().getKnowledgeListCacheDir(),"knowledgelist.txt");
            if(knowledgeListFile.exists()){
                Utils.deleteFile(knowledgeListFile);
            }
            knowledgeListFile.createNewFile();
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(knowledgeListFile.getAbsoluteFile()), Charset.forName("gbk")), 1024);
            out.write(content);
            out.flush();
            out.close();// 最后记得关闭文件
        }catch (Exception e){
            try {
                e.printStackTrace();
                if (out != null) {
                    out.close();
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    //给GridView设置adapter
    private void setAdapter() {
        // An empty or missing list shows a toast and leaves the current adapter and grid as they
        // are.
        if (mKnowledgeList == null || mKnowledgeList.isEmpty()) {
            FlowerUtils.showLongToast(this, "没有养花知识数据~");
            return;
        }
        // After a pull-down, onPullDownToRefresh has already installed a fresh empty adapter, so
        // the page-1 result is appended to it through add.
        if (mAdapter == null) {
            mAdapter = new KnowledgeAdapter(this, mKnowledgeList);
            mKnowledgeGrid.setAdapter(mAdapter);
        } else {
            mAdapter.add(mKnowledgeList);
        }
    }

    @Override
    public void setListener() {
        titleLeftBtn.setOnClickListener(this);
        titleRightBtn.setOnClickListener(this);
        mKnowledgeGrid.setOnItemClickListener(this);
        mPullToRefreshGridView.setOnRefreshListener(this);
        titleRightImg.setOnClickListener(this);//搜索
    }

    @Override
    public void click(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.title_right_img:
                search();
                break;
            default:
                break;
        }
    }

    private void search() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("type", ProtocolService.SEARCH_TYPE_KNOWLEDGE);//知识类型
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        titleLeftBtn.setVisibility(View.GONE);
        titleText.setText(R.string.knowledge);
        titleText.setVisibility(View.VISIBLE);
        titleRightImg.setImageResource(R.drawable.icon_search);
        titleRightImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle() {
        // The title layout is assigned first, so it is already set when the base setTitle runs.
        titleLayer = (RelativeLayout) findViewById(R.id.knowledge_title);
        super.setTitle();
    }

    /**
     * 无网络Dialog
     */
    private void noNetDialog() {
        dialog = new CustomAlertDialogBuilder(this)
                .setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.no_net_connet)).setPositiveButton(getString(R.string.btn_ok), this)
                .create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Offline taps show the no-network dialog instead of opening the detail screen.
        if(!NetworkStatus.getInstance().isConnected()){
            dialog.show();
            return;
        }
        // 条目点击
        KnowledgeBean  knowledge = (KnowledgeBean) mAdapter.getItem(position);
        if (knowledge != null) {
            Intent intent = new Intent(this, KnowLedgeDetailActivity.class);
            intent.putExtra("know",knowledge);
            LOG.d("点击养花知识列表： "+knowledge.toString());
            startActivity(intent);
        } else {
            LOG.d(" 没有获取到点击的Knowledge item Objcet！！！！");
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {//下拉刷新
        // The grid is cleared and page reset even while a request is running; in that case no new
        // request is made.
        mKnowledgeList = new ArrayList<KnowledgeBean>();
        mAdapter = new KnowledgeAdapter(this, mKnowledgeList);
        mKnowledgeGrid.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        page = 1;
        if (!isLoading) {
            initData();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {//上拉加载更多
        // page is raised only when no request is running, so a repeated pull cannot skip a page
        // that was never loaded.
        if (!isLoading) {
            page++;
            initData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Two presses within 2000 ms close the screen. For example, a press at 10000 shows the
            // hint, and a press at 11500 gives 1500, which is not over 2000, so the screen
            // finishes. A press at 12500 instead gives 2500, so the hint shows again and the timer
            // restarts.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling does not also
            // close the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog has only the OK button, so any click simply dismisses it.
        dialog.dismiss();
    }
}
