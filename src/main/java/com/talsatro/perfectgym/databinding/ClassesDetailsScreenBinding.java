/*
 * Gives typed, non-null handles to the views of the classes_details_screen layout so screen code
 * can use them without repeated lookups. inflate adds the layout's views straight into a parent
 * supplied by the caller and then passes that same parent to bind, so the parent itself becomes
 * the binding's root. bind resolves each required ID under the root in a fixed order. It either
 * builds the binding from all of them or stops at the first ID it cannot find and throws with that
 * ID's resource name. The constructor is private, so bind is the only way an instance is created.
 */
package com.talsatro.perfectgym.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talsatro.perfectgym.R;
import com.talsatro.perfectgym.bottombar.BottomNavigationBar;
import com.talsatro.perfectgym.classes.ClassesDetailsBoxView;
import com.talsatro.perfectgym.classes.details.ClassesDetailsTrainerBoxView;
import com.talsatro.perfectgym.classes.details.participants.ParticipantsIcons;
import com.talsatro.perfectgym.views.SnackBarView;

public final class ClassesDetailsScreenBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever view bind received; after inflate this is the
   * caller's parent, not a view created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final BottomNavigationBar bottomNavigation;

  @NonNull
  public final TextView classesDetailsAboutInfo;

  @NonNull
  public final TextView classesDetailsAboutText;

  @NonNull
  public final ImageButton classesDetailsBackButton;

  @NonNull
  public final ClassesDetailsBoxView classesDetailsBox;

  @NonNull
  public final TextView classesDetailsCollapseText;

  @NonNull
  public final LinearLayout classesDetailsFamilyMembersList;

  @NonNull
  public final ImageView classesDetailsImage;

  @NonNull
  public final TextView classesDetailsParticipantsInfo;

  @NonNull
  public final TextView classesDetailsReadMoreText;

  @NonNull
  public final ScrollView classesDetailsScroll;

  @NonNull
  public final LinearLayout classesDetailsSignUpFamilyButton;

  @NonNull
  public final TextView classesDetailsSignedUpFamilyMembersInfo;

  @NonNull
  public final SnackBarView classesDetailsSnackBar;

  @NonNull
  public final ClassesDetailsTrainerBoxView classesDetailsTrainerBox;

  @NonNull
  public final LinearLayout classesDetailsUserNotSignedUp;

  @NonNull
  public final ParticipantsIcons participantsIcons;

  @NonNull
  public final SwipeRefreshLayout swipeToRefreshClassesDetails;

  /**
   * Called only from bind, once every lookup has returned a non-null view; the argument order must
   * match bind's call exactly, since several parameters share the same type and a swap would still
   * compile.
   */
  private ClassesDetailsScreenBinding(@NonNull View rootView,
      @NonNull BottomNavigationBar bottomNavigation, @NonNull TextView classesDetailsAboutInfo,
      @NonNull TextView classesDetailsAboutText, @NonNull ImageButton classesDetailsBackButton,
      @NonNull ClassesDetailsBoxView classesDetailsBox,
      @NonNull TextView classesDetailsCollapseText,
      @NonNull LinearLayout classesDetailsFamilyMembersList, @NonNull ImageView classesDetailsImage,
      @NonNull TextView classesDetailsParticipantsInfo,
      @NonNull TextView classesDetailsReadMoreText, @NonNull ScrollView classesDetailsScroll,
      @NonNull LinearLayout classesDetailsSignUpFamilyButton,
      @NonNull TextView classesDetailsSignedUpFamilyMembersInfo,
      @NonNull SnackBarView classesDetailsSnackBar,
      @NonNull ClassesDetailsTrainerBoxView classesDetailsTrainerBox,
      @NonNull LinearLayout classesDetailsUserNotSignedUp,
      @NonNull ParticipantsIcons participantsIcons,
      @NonNull SwipeRefreshLayout swipeToRefreshClassesDetails) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.classesDetailsAboutInfo = classesDetailsAboutInfo;
    this.classesDetailsAboutText = classesDetailsAboutText;
    this.classesDetailsBackButton = classesDetailsBackButton;
    this.classesDetailsBox = classesDetailsBox;
    this.classesDetailsCollapseText = classesDetailsCollapseText;
    this.classesDetailsFamilyMembersList = classesDetailsFamilyMembersList;
    this.classesDetailsImage = classesDetailsImage;
    this.classesDetailsParticipantsInfo = classesDetailsParticipantsInfo;
    this.classesDetailsReadMoreText = classesDetailsReadMoreText;
    this.classesDetailsScroll = classesDetailsScroll;
    this.classesDetailsSignUpFamilyButton = classesDetailsSignUpFamilyButton;
    this.classesDetailsSignedUpFamilyMembersInfo = classesDetailsSignedUpFamilyMembersInfo;
    this.classesDetailsSnackBar = classesDetailsSnackBar;
    this.classesDetailsTrainerBox = classesDetailsTrainerBox;
    this.classesDetailsUserNotSignedUp = classesDetailsUserNotSignedUp;
    this.participantsIcons = participantsIcons;
    this.swipeToRefreshClassesDetails = swipeToRefreshClassesDetails;
  }

  /**
   * Returns the view given to bind, so callers that used inflate get back their own parent here.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassesDetailsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so this check makes a null parent fail
    // at once with an exception naming the argument instead of failing later inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, and its return value is
    // ignored. bind then searches parent's subtree, which may also hold views added to it earlier.
    inflater.inflate(R.layout.classes_details_screen, parent);
    return bind(parent);
  }

  @NonNull
  public static ClassesDetailsScreenBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed.
    int id;
    // Breaking out of this block skips the return and falls through to the error path below; the
    // block completes normally only through that return.
    missingId: {
      // Each step assigns id before the lookup. For example, if bottomNavigation is found but
      // classesDetailsAboutInfo is not, the break happens while id equals
      // R.id.classesDetailsAboutInfo, and the error names that view.
      id = R.id.bottomNavigation;
      // findChildViewById returns null rather than throwing when nothing matches. Its generic
      // result is cast to the local variable's type, so a view of another class carrying this ID
      // fails with ClassCastException here.
      BottomNavigationBar bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.classesDetailsAboutInfo;
      TextView classesDetailsAboutInfo = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsAboutInfo == null) {
        break missingId;
      }

      id = R.id.classesDetailsAboutText;
      TextView classesDetailsAboutText = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsAboutText == null) {
        break missingId;
      }

      id = R.id.classesDetailsBackButton;
      ImageButton classesDetailsBackButton = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsBackButton == null) {
        break missingId;
      }

      id = R.id.classesDetailsBox;
      ClassesDetailsBoxView classesDetailsBox = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsBox == null) {
        break missingId;
      }

      id = R.id.classesDetailsCollapseText;
      TextView classesDetailsCollapseText = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsCollapseText == null) {
        break missingId;
      }

      id = R.id.classesDetailsFamilyMembersList;
      LinearLayout classesDetailsFamilyMembersList = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsFamilyMembersList == null) {
        break missingId;
      }

      id = R.id.classesDetailsImage;
      ImageView classesDetailsImage = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsImage == null) {
        break missingId;
      }

      id = R.id.classesDetailsParticipantsInfo;
      TextView classesDetailsParticipantsInfo = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsParticipantsInfo == null) {
        break missingId;
      }

      id = R.id.classesDetailsReadMoreText;
      TextView classesDetailsReadMoreText = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsReadMoreText == null) {
        break missingId;
      }

      id = R.id.classesDetailsScroll;
      ScrollView classesDetailsScroll = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsScroll == null) {
        break missingId;
      }

      id = R.id.classesDetailsSignUpFamilyButton;
      LinearLayout classesDetailsSignUpFamilyButton = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsSignUpFamilyButton == null) {
        break missingId;
      }

      id = R.id.classesDetailsSignedUpFamilyMembersInfo;
      TextView classesDetailsSignedUpFamilyMembersInfo = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsSignedUpFamilyMembersInfo == null) {
        break missingId;
      }

      id = R.id.classesDetailsSnackBar;
      SnackBarView classesDetailsSnackBar = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsSnackBar == null) {
        break missingId;
      }

      id = R.id.classesDetailsTrainerBox;
      ClassesDetailsTrainerBoxView classesDetailsTrainerBox = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsTrainerBox == null) {
        break missingId;
      }

      id = R.id.classesDetailsUserNotSignedUp;
      LinearLayout classesDetailsUserNotSignedUp = ViewBindings.findChildViewById(rootView, id);
      if (classesDetailsUserNotSignedUp == null) {
        break missingId;
      }

      id = R.id.participantsIcons;
      ParticipantsIcons participantsIcons = ViewBindings.findChildViewById(rootView, id);
      if (participantsIcons == null) {
        break missingId;
      }

      // Last required view; reaching the return below proves that none of the lookups came back
      // null.
      id = R.id.swipeToRefreshClassesDetails;
      SwipeRefreshLayout swipeToRefreshClassesDetails = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefreshClassesDetails == null) {
        break missingId;
      }

      // Runs only when every view was found, so the binding never holds a null field.
      return new ClassesDetailsScreenBinding(rootView, bottomNavigation, classesDetailsAboutInfo,
          classesDetailsAboutText, classesDetailsBackButton, classesDetailsBox,
          classesDetailsCollapseText, classesDetailsFamilyMembersList, classesDetailsImage,
          classesDetailsParticipantsInfo, classesDetailsReadMoreText, classesDetailsScroll,
          classesDetailsSignUpFamilyButton, classesDetailsSignedUpFamilyMembersInfo,
          classesDetailsSnackBar, classesDetailsTrainerBox, classesDetailsUserNotSignedUp,
          participantsIcons, swipeToRefreshClassesDetails);
    }
    // getResourceName turns the numeric ID into its readable package:type/name form for the
    // message. This local variable is separate from the label of the same name, because Java keeps
    // labels in their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID is reported; any later IDs in the sequence are never checked once
    // one fails.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
