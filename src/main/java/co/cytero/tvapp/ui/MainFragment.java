/*
 * Builds the leanback browse screen's header list and decides which page fragment each header
 * opens. onActivityCreated runs initialize, which sets styling, opens search on click, builds the
 * rows and binds the tutorial view model. Category contents become PageRows with a
 * CategoryHeaderItem, and EPG contents with an id and title become EpgRows; other content is
 * skipped and a settings row always comes last. One fragment factory is registered for each of the
 * three row classes and picks a settings, EPG or channel-rows fragment by row type. The tutorial
 * binding lives in disposables, which is cleared when the view goes and disposed with the
 * fragment.
 */
package co.cytero.tvapp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.HeadersSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Row;

import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.api.model.CategoryContent;
import co.cytero.core.api.model.Content;
import co.cytero.core.api.model.EpgCategoryContent;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.models.CategoryHeaderItem;
import co.cytero.tvapp.ui.activity.SearchActivity;
import co.cytero.tvapp.ui.fragment.EpgFragment;
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment;
import co.cytero.tvapp.ui.settings.SettingsFragment;
import co.cytero.tvapp.ui.viewmodel.tutorial.Tutorial;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import javax.inject.Inject;

public class MainFragment extends BrowseSupportFragment {
    public static final int LOGIN_REQUEST = 1;

    @Inject
    SchedulersSet schedulers;

    private ArrayObjectAdapter mRowsAdapter;
    private List<Content> mCategoryContents;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Injects before super.onAttach, so schedulers is set before any later lifecycle callback
        // uses it.
        CyteroApplication.getInstance().getAppComponent().inject(this);
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // The tutorial view is bound to this fragment's view, so its binding ends with the view
        // while the container stays reusable until onDestroy.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public HeadersSupportFragment onCreateHeadersSupportFragment() {
        // Supplies a custom headers list in place of leanback's default one.
        return new HeadersFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    public void initialize() {
        setupUIElements();
        setupEventListeners();
        loadRows();
        observeTutorialNotification();
    }

    private void loadRows() {
        // The registry looks factories up by the row's exact class, so each PageRow subclass needs
        // its own registration even though all three share one factory type.
        getMainFragmentRegistry().registerFragment(PageRow.class, new PageRowFragmentFactory());
        getMainFragmentRegistry().registerFragment(SettingsRow.class, new PageRowFragmentFactory());
        getMainFragmentRegistry().registerFragment(EpgRow.class, new PageRowFragmentFactory());

        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        mCategoryContents = CategoriesLab.get().getCategoryContents();

        // Category header ids are the list index, EPG header ids are the hash of the category id,
        // and the settings header id is 0.
        for (int i = 0; i < mCategoryContents.size(); i++) {
            Content category = mCategoryContents.get(i);
            if (category instanceof CategoryContent) {
                CategoryHeaderItem header = new CategoryHeaderItem(i, category.getTitle(),
                        category.getCategoryId());
                PageRow page = new PageRow(header);
                mRowsAdapter.add(page);
            } else if (category instanceof EpgCategoryContent) {
                EpgCategoryContent epgContent = (EpgCategoryContent) category;
                // EPG entries with an empty or null id or title get no row, and neither do
                // contents of any other type.
                if (!TextUtils.isEmpty(epgContent.getCategoryId()) && !TextUtils.isEmpty(epgContent.getTitle())) {
                    EpgRow page = new EpgRow(new HeaderItem(epgContent.getCategoryId().hashCode(), epgContent.getTitle()), epgContent.getCategoryId());
                    mRowsAdapter.add(page);
                }
            }
        }
        // Added even when the category list is empty, so the settings row is always present and
        // last.
        addSettingsRow();
        setAdapter(mRowsAdapter);
    }

    private void addSettingsRow() {
        HeaderItem header = new HeaderItem(0, getResources().getString(R.string.menu_settings));
        SettingsRow settingsPage = new SettingsRow(header);
        mRowsAdapter.add(settingsPage);
    }

    private void setupUIElements() {
        setBadgeDrawable(getActivity().getResources().getDrawable(R.drawable.tv_logo));
        // Shows the header column, and Back from a page returns focus to the headers.
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(Color.BLACK);

        setSearchAffordanceColor(getResources().getColor(R.color.accent1));
    }

    private void setupEventListeners() {
        setOnSearchClickedListener(view -> {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        });
    }

    private void observeTutorialNotification() {
        Tutorial.ViewModel tutorialViewModel = new Tutorial.ViewModel.Impl(schedulers);
        // requireView succeeds here because onActivityCreated runs after the view exists. The view
        // model is added to disposables so clearing them ends the binding.
        tutorialViewModel.bind(new Tutorial.View.Impl(requireView(), this));
        disposables.add(tutorialViewModel);
    }

    public static class SettingsRow extends PageRow {

        public SettingsRow(HeaderItem header) {
            super(header);
        }
    }

    /**
     * Carries the EPG category id that the factory hands to EpgFragment.
     */
    public static class EpgRow extends PageRow {
        private final String epgId;

        public EpgRow(HeaderItem header, String epgId) {
            super(header);
            this.epgId = epgId;
        }

        public final String getEpgId() {
            return this.epgId;
        }
    }

    private static class PageRowFragmentFactory extends FragmentFactory {

        @Override
        public Fragment createFragment(Object rowObj) {
            // Settings and EPG rows are checked first. Any other row must be a PageRow built in
            // loadRows, whose header is a CategoryHeaderItem, or the cast throws.
            Row row = (Row) rowObj;

            if (row instanceof SettingsRow) {
                return SettingsFragment.Companion.newInstance();
            }
            if (row instanceof EpgRow) {
                return EpgFragment.Companion.newInstance(((EpgRow)row).getEpgId());
            }
            CategoryHeaderItem categoryHeader = (CategoryHeaderItem) row.getHeaderItem();
            return ChannelRowsFragment.newInstance(categoryHeader.getCategoryId());
        }
    }
}
