package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 多份协议的列表：extras 的 data（FundCommitmentData）里的协议信息每 4 段一份（标题、编号、类别、地址，
 * 以 \u0002 分隔）。点一份打开 FundsSingleCommitmentDetail（extras 原样带上，加 document）；
 * 它返回的结果原样交回打开本页的页面。
 */
public class FundsCommitmentDetail extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    private String title;
    private final List<CommitmentItem> items = new ArrayList<CommitmentItem>();

    /** 一份协议 */
    public static class CommitmentItem implements Serializable {
        public String title;
        public String code;
        /** "0" 内容向柜台查询，"1" 打开 url */
        public String kind;
        public String url;
    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.funds_commitment_detail);
        header = (DzhHeader) findViewById(R.id.header);
        ListView listView = (ListView) findViewById(R.id.listView);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            FundCommitmentData data = (FundCommitmentData) extras.getSerializable("data");
            if (data != null) {
                items.addAll(parseItems(data.getGeneralInfo()));
            }
        }
        List<String> titles = new ArrayList<String>();
        for (CommitmentItem item : items) {
            titles.add(item.title);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FundsCommitmentDetail.this, FundsSingleCommitmentDetail.class);
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                intent.putExtra("document", items.get(position));
                startActivityForResult(intent, 0);
            }
        });
        header.setup(this, this);
    }

    /** 每 4 段一份协议；不足 4 段的尾部不算。 */
    static List<CommitmentItem> parseItems(String info) {
        List<CommitmentItem> list = new ArrayList<CommitmentItem>();
        if (TextUtils.isEmpty(info)) {
            return list;
        }
        String[] parts = info.split(String.valueOf('\u0002'), -1);
        for (int i = 0; i + 3 < parts.length; i += 4) {
            CommitmentItem item = new CommitmentItem();
            item.title = parts[i];
            item.code = parts[i + 1];
            item.kind = parts[i + 2];
            item.url = parts[i + 3];
            list.add(item);
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = TextUtils.isEmpty(title) ? "协议" : title;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public boolean OnChildClick(View view) {
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == 0) {
            finish();
        }
        return false;
    }
}
