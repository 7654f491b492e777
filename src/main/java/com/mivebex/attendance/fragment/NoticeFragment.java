/*
 * Shows a paged list of company notices. The cached employee record supplies the company key,
 * requestData queues a request for one page of NUM items, and onProtocolTaskListener either
 * replaces the adapter's rows on a first load or appends them on a load more. The scroll listener
 * starts a load more when scrolling stops at the last row and the latest page came back full.
 * page, isLoadMore and list are shared by the request, response and scroll code, so each response
 * is read according to the isLoadMore value set by the latest requestData call.
 */
package com.mivebex.attendance.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.NoticeListAdapter;
import com.mivebex.attendance.client.NoticeItem;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.parser.NoticeParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.JumpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import custom.android.util.Config;

import java.util.List;

public class NoticeFragment extends BaseFragmentHasFooter {

    private View mViews;

    private NoticeListAdapter mAdapter;
    private EmployeeParser emparser;
    private Request<BaseParser> request;

    private String companyKey;

    private boolean isLoadMore = false;
    private int page = 1;
    private static final int NUM = 10;
    private List<DisplayItem> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emparser = new EmployeeParser();
        emparser.setFileName("employee");
        // requestData sends nothing while getEmployeeData() returns null, so this cached record
        // gates every notice request.
        emparser.parse(emparser.readCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViews = inflater.inflate(R.layout.fragment_notice, container, false);
        mListView = (ListView) mViews.findViewById(R.id.lv_notice);
        // mListView is inherited from BaseFragmentHasFooter; the footer is attached here, before
        // setAdapter in onActivityCreated, because older ListView versions accept a footer only
        // before an adapter is set.
        mListView.addFooterView(onCreateFooterView(inflater));
        return mViews;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new NoticeListAdapter(getActivity());
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setAdapter(mAdapter);
        removeFooterView();
        // PauseOnScrollListener pauses image loading while the list scrolls or flings and forwards
        // every scroll event to mOnScrollListener, which drives load more.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,
                mOnScrollListener));
        requestData(false);
    }

    private void requestData(boolean isMore) {
        // Cancels a pending request so that a stale page cannot arrive after a newer one. A
        // cancelled load-more never showed its page, so the page steps back to be asked again.
        if (request != null && !request.hasHadResponseDelivered()) {
            request.cancel();
            if (isLoadMore) {
                page--;
            }
        }
        if (emparser.getEmployeeData() != null) {
            // Kept in a field because the response listener reads it to decide between appending
            // and replacing. The page is bumped before the request, so the request asks for the
            // next page; a first load, which replaces the list, asks for the first page.
            isLoadMore = isMore;
            if (isLoadMore) {
                page++;
            } else {
                page = 1;
            }
            companyKey = emparser.getEmployeeData().getCompanyKey();
            NoticeParser parser = new NoticeParser();
            // Page and size are sent as strings; after a first load and two load mores, the
            // request asks for page "3" with size "10".
            request = RequestUrl.getNoticeList("YOUR_API_KEY", companyKey, page + "", NUM + "", parser,
                    onProtocolTaskListener);
            if (null != request) {
                // Only a first load opens the blocking wait dialog; a load more shows its progress
                // in the footer instead.
                if (!isLoadMore) {
                    AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
                }
                HttpUtil.addRequest(request);
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isVisible()) {
                // The adapter row's data object is cast to NoticeItem, so the adapter is expected
                // to hold only notice rows.
                NoticeItem item = (NoticeItem) mAdapter.getItem(position).getData();

                Config.e("访问网页的路径++++++" + item.getInformationUrl());
                // The notice's informationUrl is passed through RequestUrl.getImageUrl to form the
                // address opened in the web view, titled "公告".
                JumpUtils.jumpWebView(getActivity(), RequestUrl.getImageUrl(item.getInformationUrl()),
                        "公告");
            }
        }
    };

    OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

        @Override
        public void onProgressUpdate(BaseParser parser) {
            AppUtils.dismiss();
            if (parser.getCode() != BaseParser.SUCCESS) {
                AppUtils.showErrorMsg(getActivity(), parser.getMsg());
                // On failure the counter steps back one but never below 1, so the next load more
                // asks for the same page again; a failed request for page 3 leaves page at 2, and
                // a failed first load leaves it at 1.
                page = page == 1 ? page : page - 1;
            } else {
                refreshData((NoticeParser) parser, isLoadMore);
            }
        }
    };

    private void refreshData(NoticeParser parser, Boolean isMore) {
        list = parser.getList();
        // A null or empty page counts as the end of the list: the footer switches to the no-more
        // state and the adapter keeps the rows it already holds, on a first load as well as on a
        // load more.
        if (list != null && !list.isEmpty()) {
            if (isMore) {
                setLoadMoreState(true, STATE_DONE);
                mAdapter.addList(list);
            } else {// 刷新数据
                mAdapter.setList(list);
            }
        } else {
            setLoadMoreState(true, STATE_NO_MORE);// 没有更多了
        }
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        private boolean isScollToFoot;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (isScollToFoot) {// 判断是否滑动到底部,且没有滑动滑块,执行加载更多方法
                    // list holds only the most recently received page, so exactly NUM (10) items
                    // is taken to mean more may exist; 10 items starts a request for the next
                    // page, while 7 items sets the done state.
                    if (list != null && list.size() == NUM) {
                        setLoadMoreState(true, STATE_LOADING);// 加载更多
                        requestData(true);
                    } else {
                        setLoadMoreState(true, STATE_DONE);// 没有更多了
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The last row, footer included, is on screen when the first visible index plus the
            // visible count equals the total; rows 5 to 14 of 15 give 5 + 10 = 15, so the flag is
            // set and read once scrolling stops.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                isScollToFoot = true;
            } else {
                isScollToFoot = false;
            }
        }
    };
}
