/*
 * Shows a random text from ToolsService for the tool item passed in the "tool" extra, and lets the
 * user copy it or fetch another. create empties et_text, requests text by the tool's id and writes
 * the reply into the field. afterCreate runs it once and btn_refresh runs it again. initViews must
 * set toolItem before create is called.
 */
package info.zalbebex.pro.tools.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.privenix.core.base.BaseObserve;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.ToolsService;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.AppConfig;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;

import io.reactivex.rxjava3.annotations.NonNull;

public class RandomTextActivity extends DiBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.et_text)
    EditText et_text;
    AppConfig.MineItem toolItem;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.layout_random_text;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolItem = (AppConfig.MineItem) getIntent().getSerializableExtra("tool");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(this::onBackClick);
        mToolBar.setTitle(toolItem.getTitle());

    }

    @Override
    protected void initData(Bundle savedInstanceState) {


    }


    @Override
    protected void afterCreate() {
        create();
    }

    private void onBackClick(View v) {
        finish();
    }


    void create() {
        // Emptied first so the old text does not linger while the request is pending; if the
        // request fails, the field stays empty.
        et_text.setText("");
        UseCase.get(ToolsService.class).getRandomText(toolItem.getId())
                .compose(this.bindToLifecycle())
                .subscribe(new BaseObserve<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        et_text.setText(s);
                    }
                });
    }

    @OnClick({R.id.btn_copy, R.id.btn_refresh})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy:
                // Copies the field's current text, including any edits the user made, since the
                // field is editable.
                UIHelper.copyToClipboard(et_text.getText().toString());
                ToastComponent.showSuccess("复制成功");
                break;
            case R.id.btn_refresh:
                create();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
