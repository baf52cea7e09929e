/*
 * A list screen of NewsItem entries shown in a RecyclerView, filled either from downloaded items
 * kept in DownloadDatabase or from favourite items grouped by sub tab, with a floating button that
 * opens a search dialog for choosing a sub tab. onCreate reads the arguments bundle and turns
 * flagItem and type into a delete-button mode and a content type. onCreateView then loads the list
 * and sets the empty-state text in initViews, and builds the adapter in initList. The items list
 * is shared by the adapter and the search dialog, which clears and refills that same object before
 * notifying the adapter.
 */
package ir.ralrania.app.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ralrania.app.R;
import ir.ralrania.app.adapter.ItemAdapter;
import ir.ralrania.app.model.CategoryList;
import ir.ralrania.app.model.NewsItem;
import ir.ralrania.app.utils.AppUtils;
import ir.ralrania.app.utils.DownloadDatabase;

import java.util.ArrayList;

/**
 * Fragment whose list content depends on the mode chosen in onCreate, so the arguments must be set
 * before the fragment is created.
 */
public class SubTabFragment extends android.support.v4.app.Fragment {


    RecyclerView.Adapter adapter;
    TextView descriptionView;
    RecyclerView recyclerView;

    /**
     * The empty-string defaults remain only when no arguments bundle is supplied, and are then
     * passed to setString and the switch in initList.
     */
    String itemType = "", itemId = "", itemName = "", flagItem = "";// itemType: pdf, video, mp4, mp3, news
    ir.mirrajabi.searchdialog.SimpleSearchDialogCompat searchDialog;
    FloatingActionButton fab;

    AppUtils.DeleteButtonMode buttonMode;
    /**
     * Starts as an empty list, so any mode other than the two delete modes still has a list for
     * the empty check and the adapter.
     */
    ArrayList<NewsItem> items = new ArrayList<>();
    ArrayList<CategoryList> subTabs;
    AppUtils.ContentType fileType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_favorites, container, false);
        // initViews(view) must run first: it finds fab and the RecyclerView and fills items, which
        // initList() then wires to the adapter.
        initViews(view);
        initList();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default constants; the setString calls at the end of onCreate replace them with values
        // mapped from flagItem and itemType.
        buttonMode = AppUtils.DeleteButtonMode.WITH_OUT_ANY_THING;
        fileType = AppUtils.ContentType.PDF;
        if (getArguments() != null) {
            itemId = getArguments().getString("id");
            itemName = getArguments().getString("name");
            itemType = getArguments().getString("type");
            flagItem = getArguments().getString("flagItem");
            // The sub tab list feeds both the favourites mode, which merges its items, and the
            // search dialog, which offers it as the choices.
            subTabs = (ArrayList<CategoryList>) getArguments().getSerializable("sub_tab");

        }
        buttonMode = buttonMode.setString(flagItem);
        fileType = fileType.setString(itemType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View itemView) {
        fab = (FloatingActionButton) itemView.findViewById(R.id.sub_tab_selection);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_items_for_sub_tab);

        // The button hides on downward scrolls (dy > 0) and shows otherwise, so dy = 12 hides it
        // and dy = -5 or 0 shows it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0)
                    fab.hide();
                else
                    fab.show();

            }
        });

        descriptionView = (TextView) itemView.findViewById(R.id.tv_description_this_recycler_view);

        // Only the two delete modes fill items; any other mode leaves items empty.
        if (buttonMode == AppUtils.DeleteButtonMode.HAVE_BTN_DELETE_DOWNLOAD) {
            descriptionView.setText(getString(R.string.have_not_any_download));
            // Replacing the list here is harmless because initList builds the adapter afterwards,
            // so the adapter only ever receives the final list.
            items = new ArrayList<>();
            DownloadDatabase dl = new DownloadDatabase(getContext());
            // The database is opened, queried for the current fileType and closed before its
            // results are copied into items.
            dl.openDatabase();
            ArrayList<NewsItem> data = dl.getDownloadsByType(fileType);
            dl.close();
            items.addAll(data);
        } else if (buttonMode == AppUtils.DeleteButtonMode.HAVE_BTN_DELETE_FAVORITE) {
            descriptionView.setText(getString(R.string.have_not_any_favorite));
            items = new ArrayList<>();
            // Favourites are the concatenation of every sub tab's items in tab order, which needs
            // subTabs from the arguments to be present.
            for (int i = 0; i < subTabs.size(); i++) {
                items.addAll(subTabs.get(i).getItems());
            }
        }

        descriptionView.setVisibility(View.GONE);
        // An empty list shows the description text.
        if (items != null && items.size() == 0)
            descriptionView.setVisibility(View.VISIBLE);
        else descriptionView.setVisibility(View.GONE);


    }

    private void initList() {

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDialog = new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(getContext(), getString(R.string.search),
                        getString(R.string.type_your_title), null, subTabs,
                        new ir.mirrajabi.searchdialog.core.SearchResultListener<CategoryList>() {
                            @Override
                            public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, CategoryList item, int position) {
                                // The list is cleared and refilled in place instead of being
                                // replaced, so the object given to the adapter in initList stays
                                // the one that changes.
                                items.clear();

                                ArrayList<NewsItem> temp;
                                // The entry labelled "-1" (all) merges every sub tab's items in the
                                // favourites list; elsewhere it reloads the downloaded items of
                                // fileType from DownloadDatabase.
                                if (item.getLabel().equals("-1") && buttonMode == AppUtils.DeleteButtonMode.HAVE_BTN_DELETE_FAVORITE) {
                                    temp = new ArrayList<>();
                                    for (CategoryList tab : subTabs) temp.addAll(tab.getItems());
                                } else if (item.getLabel().equals("-1")) {
                                    DownloadDatabase dl = new DownloadDatabase(getContext());
                                    dl.openDatabase();
                                    temp = dl.getDownloadsByType(fileType);
                                    dl.close();
                                } else {
                                    temp = item.getItems();

                                }
                                items.addAll(temp);

                                if (items != null && items.size() == 0)
                                    descriptionView.setVisibility(View.VISIBLE);
                                else descriptionView.setVisibility(View.GONE);

                                // Needed because the list was changed in place; the adapter only
                                // redraws after this call.
                                adapter.notifyDataSetChanged();
                                searchDialog.dismiss();
                            }
                        });

                searchDialog.show();
                // The dialog is rebuilt on each click with subTabs as its choices, then shown with
                // its loading state turned off.
                searchDialog.setLoading(false);
            }
        });

        // Picks the page type from itemType: "pdf" gives HomePage, "video", "mp4" and "mp3" give
        // Radio, and "news" or any other value gives Blog. The open action is OpenPdf or OpenVideo
        // only in download mode and OpenUrl otherwise, so "mp3" in download mode gets Radio with
        // OpenVideo.
        switch (itemType) {
            case "pdf":
                adapter = new ItemAdapter(getContext(), items, AppUtils.PageType.HomePage, buttonMode
                        , buttonMode == AppUtils.DeleteButtonMode.HAVE_BTN_DELETE_DOWNLOAD ?
                        AppUtils.OpenAction.OpenPdf :
                        AppUtils.OpenAction.OpenUrl);
                break;

            case "video":
            case "mp4":
            case "mp3":
                adapter = new ItemAdapter(getContext(), items, AppUtils.PageType.Radio, buttonMode
                        , buttonMode == AppUtils.DeleteButtonMode.HAVE_BTN_DELETE_DOWNLOAD ?
                        AppUtils.OpenAction.OpenVideo :
                        AppUtils.OpenAction.OpenUrl);
                break;
            case "news":
                adapter = new ItemAdapter(getContext(), items, AppUtils.PageType.Blog, buttonMode
                        , buttonMode == AppUtils.DeleteButtonMode.HAVE_BTN_DELETE_DOWNLOAD ?
                        AppUtils.OpenAction.OpenPdf :
                        AppUtils.OpenAction.OpenUrl);
                break;
            default:
                adapter = new ItemAdapter(getContext(), items, AppUtils.PageType.Blog, buttonMode
                        , buttonMode == AppUtils.DeleteButtonMode.HAVE_BTN_DELETE_DOWNLOAD ?
                        AppUtils.OpenAction.OpenPdf :
                        AppUtils.OpenAction.OpenUrl);

                break;


        }

        recyclerView.setAdapter(adapter);
        // Items are laid out in a single vertical column in normal order.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to the adapter's contents do not change its own
        // size, so it can skip a relayout when items change.
        recyclerView.setHasFixedSize(true);
    }

}
