/*
 * Turns an Android layout resource id and its inflated root view into the matching binding object
 * for 39 layouts, and answers the reverse lookups the data binding library asks of a mapper. A
 * layout resource id is first translated through INTERNAL_LAYOUT_ID_LOOKUP into a local number
 * from 1 to 39, which selects a switch case. That case checks the root view's tag string and only
 * then constructs the matching BindingImpl class. getLayoutId goes the other way, from such a tag
 * string to the layout resource id, through InnerLayoutIdLookup, and convertBrIdToString maps
 * binding-variable ids to names through InnerBrLookup. All tables are static and filled once in
 * static initializers, and the methods here only read them, so they must stay in step: each layout
 * needs a constant, a lookup entry, a switch case and a tag entry.
 */
package br.com.ralrilia.reader;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.databinding.ActivityAccount2BindingImpl;
import br.com.ralrilia.reader.databinding.ActivityAllCategoriesBindingImpl;
import br.com.ralrilia.reader.databinding.ActivityAppAboutBindingImpl;
import br.com.ralrilia.reader.databinding.ActivityLogin2BindingImpl;
import br.com.ralrilia.reader.databinding.ActivityLoginBindingImpl;
import br.com.ralrilia.reader.databinding.ActivityMain3BindingImpl;
import br.com.ralrilia.reader.databinding.ActivityPagerIntroBindingImpl;
import br.com.ralrilia.reader.databinding.ActivityPrivacyPoliciesBindingImpl;
import br.com.ralrilia.reader.databinding.ActivityProduct2BindingImpl;
import br.com.ralrilia.reader.databinding.ActivityProduct4BindingImpl;
import br.com.ralrilia.reader.databinding.ActivitySearchBindingImpl;
import br.com.ralrilia.reader.databinding.ActivityUsetermsBindingImpl;
import br.com.ralrilia.reader.databinding.CellBook2BindingImpl;
import br.com.ralrilia.reader.databinding.CellBookLibrary2BindingImpl;
import br.com.ralrilia.reader.databinding.CustomAlertDialogBindingImpl;
import br.com.ralrilia.reader.databinding.EmptyCellBookBindingImpl;
import br.com.ralrilia.reader.databinding.ForthIntroFragmentBindingImpl;
import br.com.ralrilia.reader.databinding.FragmentAboutBindingImpl;
import br.com.ralrilia.reader.databinding.FragmentAboutProductBindingImpl;
import br.com.ralrilia.reader.databinding.FragmentBooksBindingImpl;
import br.com.ralrilia.reader.databinding.FragmentDialogVoucherBindingImpl;
import br.com.ralrilia.reader.databinding.FragmentEmptyLibraryBindingImpl;
import br.com.ralrilia.reader.databinding.FragmentFavoritesBindingImpl;
import br.com.ralrilia.reader.databinding.FragmentLibrary2BindingImpl;
import br.com.ralrilia.reader.databinding.FragmentLibraryBindingImpl;
import br.com.ralrilia.reader.databinding.FragmentLoginBindingImpl;
import br.com.ralrilia.reader.databinding.FragmentPagerBindingImpl;
import br.com.ralrilia.reader.databinding.FragmentSettings2BindingImpl;
import br.com.ralrilia.reader.databinding.FragmentSettingsBindingImpl;
import br.com.ralrilia.reader.databinding.FragmentStore3BindingImpl;
import br.com.ralrilia.reader.databinding.FragmentStoreBindingImpl;
import br.com.ralrilia.reader.databinding.ItemAllCategoriesBindingImpl;
import br.com.ralrilia.reader.databinding.ItemBannerFixoBindingImpl;
import br.com.ralrilia.reader.databinding.ItemCategoryBindingImpl;
import br.com.ralrilia.reader.databinding.ItemFavLayoutBindingImpl;
import br.com.ralrilia.reader.databinding.ItemProductBindingImpl;
import br.com.ralrilia.reader.databinding.ItemProgressLayoutBindingImpl;
import br.com.ralrilia.reader.databinding.ItemRecyclerLibraryBindingImpl;
import br.com.ralrilia.reader.databinding.LongLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the library's DataBinderMapper contract using static tables only; instances hold no
 * state of their own, so every instance answers the same way.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local layout numbers, one per layout, running from 1 to 39 with no repeats; they serve only as
   * keys into the switch in getDataBinder. Zero is not used, and must not be, because
   * SparseIntArray.get reports a missing key as 0, so a layout numbered 0 would look the same as
   * an unknown one.
   */
  private static final int LAYOUT_ACTIVITYACCOUNT2 = 1;

  private static final int LAYOUT_ACTIVITYALLCATEGORIES = 2;

  private static final int LAYOUT_ACTIVITYAPPABOUT = 3;

  /**
   * The numbers follow the alphabetical order of the layout names, not the order of the imports,
   * which is why activity_login gets 4 and activity_login2 gets 5; only equality with the case
   * labels matters, so any unused positive number works for a new layout.
   */
  private static final int LAYOUT_ACTIVITYLOGIN = 4;

  private static final int LAYOUT_ACTIVITYLOGIN2 = 5;

  private static final int LAYOUT_ACTIVITYMAIN3 = 6;

  private static final int LAYOUT_ACTIVITYPAGERINTRO = 7;

  private static final int LAYOUT_ACTIVITYPRIVACYPOLICIES = 8;

  private static final int LAYOUT_ACTIVITYPRODUCT2 = 9;

  private static final int LAYOUT_ACTIVITYPRODUCT4 = 10;

  private static final int LAYOUT_ACTIVITYSEARCH = 11;

  private static final int LAYOUT_ACTIVITYUSETERMS = 12;

  private static final int LAYOUT_CELLBOOK2 = 13;

  private static final int LAYOUT_CELLBOOKLIBRARY2 = 14;

  private static final int LAYOUT_CUSTOMALERTDIALOG = 15;

  private static final int LAYOUT_EMPTYCELLBOOK = 16;

  private static final int LAYOUT_FORTHINTROFRAGMENT = 17;

  private static final int LAYOUT_FRAGMENTABOUT = 18;

  private static final int LAYOUT_FRAGMENTABOUTPRODUCT = 19;

  private static final int LAYOUT_FRAGMENTBOOKS = 20;

  private static final int LAYOUT_FRAGMENTDIALOGVOUCHER = 21;

  private static final int LAYOUT_FRAGMENTEMPTYLIBRARY = 22;

  private static final int LAYOUT_FRAGMENTFAVORITES = 23;

  private static final int LAYOUT_FRAGMENTLIBRARY = 24;

  private static final int LAYOUT_FRAGMENTLIBRARY2 = 25;

  private static final int LAYOUT_FRAGMENTLOGIN = 26;

  private static final int LAYOUT_FRAGMENTPAGER = 27;

  private static final int LAYOUT_FRAGMENTSETTINGS = 28;

  private static final int LAYOUT_FRAGMENTSETTINGS2 = 29;

  private static final int LAYOUT_FRAGMENTSTORE = 30;

  private static final int LAYOUT_FRAGMENTSTORE3 = 31;

  private static final int LAYOUT_ITEMALLCATEGORIES = 32;

  private static final int LAYOUT_ITEMBANNERFIXO = 33;

  private static final int LAYOUT_ITEMCATEGORY = 34;

  private static final int LAYOUT_ITEMFAVLAYOUT = 35;

  private static final int LAYOUT_ITEMPRODUCT = 36;

  private static final int LAYOUT_ITEMPROGRESSLAYOUT = 37;

  private static final int LAYOUT_ITEMRECYCLERLIBRARY = 38;

  /**
   * 39 is both the highest local number and the count of layouts, which is why both lookup tables
   * are sized 39.
   */
  private static final int LAYOUT_LONGLAYOUT = 39;

  /**
   * Maps R.layout resource ids to the local numbers above; its capacity of 39 equals the number of
   * put calls below, so the array never has to grow while the static block runs.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(39);

  static {
    // Filled once when the class is initialised, before any getDataBinder call can read it. Each
    // entry pairs with one case label in the switch and one tag string in InnerLayoutIdLookup; a
    // layout with no entry here makes getDataBinder return null for it instead of building its
    // binding.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account2, LAYOUT_ACTIVITYACCOUNT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_all_categories, LAYOUT_ACTIVITYALLCATEGORIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_app_about, LAYOUT_ACTIVITYAPPABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login2, LAYOUT_ACTIVITYLOGIN2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main3, LAYOUT_ACTIVITYMAIN3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pager_intro, LAYOUT_ACTIVITYPAGERINTRO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_privacy_policies, LAYOUT_ACTIVITYPRIVACYPOLICIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_product2, LAYOUT_ACTIVITYPRODUCT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_product4, LAYOUT_ACTIVITYPRODUCT4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_search, LAYOUT_ACTIVITYSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_useterms, LAYOUT_ACTIVITYUSETERMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cell_book2, LAYOUT_CELLBOOK2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cell_book_library2, LAYOUT_CELLBOOKLIBRARY2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.custom_alert_dialog, LAYOUT_CUSTOMALERTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.empty_cell_book, LAYOUT_EMPTYCELLBOOK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.forth_intro_fragment, LAYOUT_FORTHINTROFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_about, LAYOUT_FRAGMENTABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_about_product, LAYOUT_FRAGMENTABOUTPRODUCT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_books, LAYOUT_FRAGMENTBOOKS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_dialog_voucher, LAYOUT_FRAGMENTDIALOGVOUCHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_empty_library, LAYOUT_FRAGMENTEMPTYLIBRARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_favorites, LAYOUT_FRAGMENTFAVORITES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_library, LAYOUT_FRAGMENTLIBRARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_library2, LAYOUT_FRAGMENTLIBRARY2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pager, LAYOUT_FRAGMENTPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings2, LAYOUT_FRAGMENTSETTINGS2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_store, LAYOUT_FRAGMENTSTORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_store3, LAYOUT_FRAGMENTSTORE3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_all_categories, LAYOUT_ITEMALLCATEGORIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_banner_fixo, LAYOUT_ITEMBANNERFIXO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_category, LAYOUT_ITEMCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_fav_layout, LAYOUT_ITEMFAVLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_product, LAYOUT_ITEMPRODUCT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_progress_layout, LAYOUT_ITEMPROGRESSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_recycler_library, LAYOUT_ITEMRECYCLERLIBRARY);
    // Last of the 39 puts; every local number from 1 to 39 now has exactly one resource id
    // pointing at it, so no case in the switch is unreachable.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.long_layout, LAYOUT_LONGLAYOUT);
  }

  /**
   * Builds the binding for a layout with a single root view in five steps: turn the resource id
   * into a local number, reject an untagged view, pick the case, confirm the tag names the same
   * layout, then construct. For example, a view inflated from R.layout.fragment_store maps to 30,
   * lands in case LAYOUT_FRAGMENTSTORE, and with tag "layout/fragment_store_0" yields a new
   * FragmentStoreBindingImpl built from the given component and view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 when layoutId has no entry, so any layout not listed above
    // comes back as 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only known layouts go further; for an unknown one the method skips the tag check entirely
    // and returns null rather than throwing.
    if(localizedLayoutId > 0) {
      // The root view's tag ties the inflated view to its layout; it is read once here and reused
      // by whichever case runs.
      final Object tag = view.getTag();
      // A known layout with no tag is a hard error. The check sits before the switch, so every
      // case can assume the tag is non-null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case has the same shape: match one exact tag string, otherwise throw. Each local
      // number from 1 to 39 has a case, so no value that passed the > 0 check falls out of this
      // switch.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACCOUNT2: {
          // The comparison is written as constant.equals(tag). A tag that is not a String, or a
          // String for another layout, therefore fails to match instead of causing an exception
          // inside equals.
          if ("layout/activity_account2_0".equals(tag)) {
            return new ActivityAccount2BindingImpl(component, view);
          }
          // A mismatched tag means the view does not carry this layout's tag; the message includes
          // the received tag so the caller can see what was actually found.
          throw new IllegalArgumentException("The tag for activity_account2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYALLCATEGORIES: {
          if ("layout/activity_all_categories_0".equals(tag)) {
            return new ActivityAllCategoriesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_all_categories is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPABOUT: {
          if ("layout/activity_app_about_0".equals(tag)) {
            return new ActivityAppAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_app_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN2: {
          if ("layout/activity_login2_0".equals(tag)) {
            return new ActivityLogin2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN3: {
          if ("layout/activity_main3_0".equals(tag)) {
            return new ActivityMain3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main3 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAGERINTRO: {
          if ("layout/activity_pager_intro_0".equals(tag)) {
            return new ActivityPagerIntroBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pager_intro is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRIVACYPOLICIES: {
          if ("layout/activity_privacy_policies_0".equals(tag)) {
            return new ActivityPrivacyPoliciesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_privacy_policies is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRODUCT2: {
          if ("layout/activity_product2_0".equals(tag)) {
            return new ActivityProduct2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_product2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRODUCT4: {
          if ("layout/activity_product4_0".equals(tag)) {
            return new ActivityProduct4BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_product4 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCH: {
          if ("layout/activity_search_0".equals(tag)) {
            return new ActivitySearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSETERMS: {
          if ("layout/activity_useterms_0".equals(tag)) {
            return new ActivityUsetermsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_useterms is invalid. Received: " + tag);
        }
        // cell_book2 sorts before cell_book_library2 because '2' comes before '_' in character
        // order, which is why it has the lower number, 13.
        case  LAYOUT_CELLBOOK2: {
          if ("layout/cell_book2_0".equals(tag)) {
            return new CellBook2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_book2 is invalid. Received: " + tag);
        }
        case  LAYOUT_CELLBOOKLIBRARY2: {
          if ("layout/cell_book_library2_0".equals(tag)) {
            return new CellBookLibrary2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_book_library2 is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMALERTDIALOG: {
          if ("layout/custom_alert_dialog_0".equals(tag)) {
            return new CustomAlertDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_alert_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_EMPTYCELLBOOK: {
          if ("layout/empty_cell_book_0".equals(tag)) {
            return new EmptyCellBookBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for empty_cell_book is invalid. Received: " + tag);
        }
        case  LAYOUT_FORTHINTROFRAGMENT: {
          if ("layout/forth_intro_fragment_0".equals(tag)) {
            return new ForthIntroFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for forth_intro_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUT: {
          if ("layout/fragment_about_0".equals(tag)) {
            return new FragmentAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUTPRODUCT: {
          if ("layout/fragment_about_product_0".equals(tag)) {
            return new FragmentAboutProductBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about_product is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBOOKS: {
          if ("layout/fragment_books_0".equals(tag)) {
            return new FragmentBooksBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_books is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDIALOGVOUCHER: {
          if ("layout/fragment_dialog_voucher_0".equals(tag)) {
            return new FragmentDialogVoucherBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dialog_voucher is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEMPTYLIBRARY: {
          if ("layout/fragment_empty_library_0".equals(tag)) {
            return new FragmentEmptyLibraryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_empty_library is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFAVORITES: {
          if ("layout/fragment_favorites_0".equals(tag)) {
            return new FragmentFavoritesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_favorites is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLIBRARY: {
          if ("layout/fragment_library_0".equals(tag)) {
            return new FragmentLibraryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_library is invalid. Received: " + tag);
        }
        // fragment_library and fragment_library2 have separate cases and tags. A view tagged for
        // one but passed with the other's id reaches the throw below, not the other case.
        case  LAYOUT_FRAGMENTLIBRARY2: {
          if ("layout/fragment_library2_0".equals(tag)) {
            return new FragmentLibrary2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_library2 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGIN: {
          if ("layout/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPAGER: {
          if ("layout/fragment_pager_0".equals(tag)) {
            return new FragmentPagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pager is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGS: {
          if ("layout/fragment_settings_0".equals(tag)) {
            return new FragmentSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGS2: {
          if ("layout/fragment_settings2_0".equals(tag)) {
            return new FragmentSettings2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings2 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTORE: {
          if ("layout/fragment_store_0".equals(tag)) {
            return new FragmentStoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_store is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTORE3: {
          if ("layout/fragment_store3_0".equals(tag)) {
            return new FragmentStore3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_store3 is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALLCATEGORIES: {
          if ("layout/item_all_categories_0".equals(tag)) {
            return new ItemAllCategoriesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_all_categories is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBANNERFIXO: {
          if ("layout/item_banner_fixo_0".equals(tag)) {
            return new ItemBannerFixoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_banner_fixo is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCATEGORY: {
          if ("layout/item_category_0".equals(tag)) {
            return new ItemCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFAVLAYOUT: {
          if ("layout/item_fav_layout_0".equals(tag)) {
            return new ItemFavLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_fav_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPRODUCT: {
          if ("layout/item_product_0".equals(tag)) {
            return new ItemProductBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_product is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPROGRESSLAYOUT: {
          if ("layout/item_progress_layout_0".equals(tag)) {
            return new ItemProgressLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_progress_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECYCLERLIBRARY: {
          if ("layout/item_recycler_library_0".equals(tag)) {
            return new ItemRecyclerLibraryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_recycler_library is invalid. Received: " + tag);
        }
        // Last case, number 39; with it every local number in the lookup table has a branch.
        case  LAYOUT_LONGLAYOUT: {
          if ("layout/long_layout_0".equals(tag)) {
            return new LongLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for long_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP, since every known number
    // either returns or throws inside its case.
    return null;
  }

  /**
   * Variant for a layout inflated into several root views, where the tag of the first root
   * decides. The switch has no case, so a known layout id with a tagged first view ends at null,
   * while a null tag still throws as in the single-view method.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which also keeps views[0] from failing
    // on an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as in the single-view method, with the same result of 0 for an unknown id.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // With no labels in this switch, control always continues to the return below, whatever
      // localizedLayoutId holds.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root view's tag string to its layout resource id. For example,
   * "layout/item_product_0" gives R.layout.item_product, while a null tag or one not in the map,
   * such as "layout/other_0", gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Null gives 0 here, the same answer a tag missing from the map gets further down.
    if (tag == null) {
      return 0;
    }
    // The map lives in a nested class that only this method touches, so it is built the first time
    // getLayoutId runs, not when the outer class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw a NullPointerException, so the explicit test turns a
    // miss into 0 first.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding-variable id to its name. Only id 0 is present and gives "_all"; SparseArray.get
   * returns null for any other id, and that null is passed to the caller unchanged.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the other mappers this one relies on: a single base adapters mapper from the data
   * binding library. It is created afresh on each call and placed in a list of capacity 1.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder for variable-id names; like the other holder, it is initialised on first use, here the
   * first convertBrIdToString call.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0, named "_all", is the only entry this table holds.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holder for the tag-to-layout map read by getLayoutId, initialised only when that method first
   * reads sKeys.
   */
  private static class InnerLayoutIdLookup {
    /**
     * A capacity of 39 is rounded up to a table of 64, whose resize threshold of 48 under the
     * default load factor exceeds the 39 entries, so filling the map never triggers a resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(39);

    static {
      // Each key must equal, character for character, the tag string tested in the matching
      // getDataBinder case; otherwise getLayoutId and getDataBinder would disagree about which
      // layout a view came from.
      sKeys.put("layout/activity_account2_0", R.layout.activity_account2);
      sKeys.put("layout/activity_all_categories_0", R.layout.activity_all_categories);
      sKeys.put("layout/activity_app_about_0", R.layout.activity_app_about);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_login2_0", R.layout.activity_login2);
      sKeys.put("layout/activity_main3_0", R.layout.activity_main3);
      sKeys.put("layout/activity_pager_intro_0", R.layout.activity_pager_intro);
      sKeys.put("layout/activity_privacy_policies_0", R.layout.activity_privacy_policies);
      sKeys.put("layout/activity_product2_0", R.layout.activity_product2);
      sKeys.put("layout/activity_product4_0", R.layout.activity_product4);
      sKeys.put("layout/activity_search_0", R.layout.activity_search);
      sKeys.put("layout/activity_useterms_0", R.layout.activity_useterms);
      sKeys.put("layout/cell_book2_0", R.layout.cell_book2);
      sKeys.put("layout/cell_book_library2_0", R.layout.cell_book_library2);
      sKeys.put("layout/custom_alert_dialog_0", R.layout.custom_alert_dialog);
      sKeys.put("layout/empty_cell_book_0", R.layout.empty_cell_book);
      sKeys.put("layout/forth_intro_fragment_0", R.layout.forth_intro_fragment);
      sKeys.put("layout/fragment_about_0", R.layout.fragment_about);
      sKeys.put("layout/fragment_about_product_0", R.layout.fragment_about_product);
      sKeys.put("layout/fragment_books_0", R.layout.fragment_books);
      sKeys.put("layout/fragment_dialog_voucher_0", R.layout.fragment_dialog_voucher);
      sKeys.put("layout/fragment_empty_library_0", R.layout.fragment_empty_library);
      sKeys.put("layout/fragment_favorites_0", R.layout.fragment_favorites);
      sKeys.put("layout/fragment_library_0", R.layout.fragment_library);
      sKeys.put("layout/fragment_library2_0", R.layout.fragment_library2);
      sKeys.put("layout/fragment_login_0", R.layout.fragment_login);
      sKeys.put("layout/fragment_pager_0", R.layout.fragment_pager);
      sKeys.put("layout/fragment_settings_0", R.layout.fragment_settings);
      sKeys.put("layout/fragment_settings2_0", R.layout.fragment_settings2);
      sKeys.put("layout/fragment_store_0", R.layout.fragment_store);
      sKeys.put("layout/fragment_store3_0", R.layout.fragment_store3);
      sKeys.put("layout/item_all_categories_0", R.layout.item_all_categories);
      sKeys.put("layout/item_banner_fixo_0", R.layout.item_banner_fixo);
      sKeys.put("layout/item_category_0", R.layout.item_category);
      sKeys.put("layout/item_fav_layout_0", R.layout.item_fav_layout);
      sKeys.put("layout/item_product_0", R.layout.item_product);
      sKeys.put("layout/item_progress_layout_0", R.layout.item_progress_layout);
      sKeys.put("layout/item_recycler_library_0", R.layout.item_recycler_library);
      // Each of the 39 layouts in INTERNAL_LAYOUT_ID_LOOKUP appears here once; a layout added to
      // one table but not the other is found by only one of the two lookups.
      sKeys.put("layout/long_layout_0", R.layout.long_layout);
    }
  }
}
