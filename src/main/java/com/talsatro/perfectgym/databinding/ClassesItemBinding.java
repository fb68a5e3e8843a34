/*
 * Gives typed, non-null handles to the views of one classes_item row, whose root must be a
 * ConstraintLayout. Both inflate overloads create a fresh copy of the layout and hand its root to
 * bind. bind can also be called directly on a row inflated elsewhere. bind looks up each required
 * ID under that root in a fixed order and builds the binding only when all of them are present;
 * otherwise it throws with the first missing ID's resource name. Barrier and Group helpers of
 * ConstraintLayout are required and bound the same way as the visible views.
 */
package com.talsatro.perfectgym.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talsatro.perfectgym.R;

public final class ClassesItemBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout, so getRoot can return the layout type without a cast; it is set
   * from the cast done in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Barrier draws its position from the views it references, so it is only held
   * here; its absence still fails bind like any other view.
   */
  @NonNull
  public final Barrier bookingButtonBarrier;

  @NonNull
  public final ImageButton cancelBookingButton;

  @NonNull
  public final TextView classesDurationView;

  @NonNull
  public final AppCompatTextView classesFullView;

  @NonNull
  public final ImageView classesIsFavourite;

  @NonNull
  public final ImageView classesLastSpotsView;

  @NonNull
  public final TextView classesNameView;

  @NonNull
  public final ImageView classesOnlyStandbySpotsView;

  @NonNull
  public final View classesSignSpacer;

  @NonNull
  public final TextView classesTimeView;

  @NonNull
  public final ImageView clubIconView;

  @NonNull
  public final TextView clubNameView;

  @NonNull
  public final ImageView familyIconView;

  /**
   * A ConstraintLayout Group forwards changes in its visibility to the views it references, so
   * callers can show or hide those views together through this one reference.
   */
  @NonNull
  public final Group familyMembersGroup;

  @NonNull
  public final TextView familyMembersView;

  @NonNull
  public final ImageButton signUpForClassesButton;

  @NonNull
  public final AppCompatTextView signUpForClassesOpen;

  @NonNull
  public final ImageView trainerIconView;

  @NonNull
  public final TextView trainerNameView;

  /**
   * Typed as plain View because bind only needs it to exist and has no more specific class to
   * require.
   */
  @NonNull
  public final View waitingListBackground;

  @NonNull
  public final Group waitingListGroup;

  @NonNull
  public final ImageView waitingListIcon;

  @NonNull
  public final TextView waitingListTxt;

  /**
   * Reached only from bind after all lookups succeed. Many parameters share a type, so a change in
   * argument order would still compile yet wire the wrong views.
   */
  private ClassesItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier bookingButtonBarrier, @NonNull ImageButton cancelBookingButton,
      @NonNull TextView classesDurationView, @NonNull AppCompatTextView classesFullView,
      @NonNull ImageView classesIsFavourite, @NonNull ImageView classesLastSpotsView,
      @NonNull TextView classesNameView, @NonNull ImageView classesOnlyStandbySpotsView,
      @NonNull View classesSignSpacer, @NonNull TextView classesTimeView,
      @NonNull ImageView clubIconView, @NonNull TextView clubNameView,
      @NonNull ImageView familyIconView, @NonNull Group familyMembersGroup,
      @NonNull TextView familyMembersView, @NonNull ImageButton signUpForClassesButton,
      @NonNull AppCompatTextView signUpForClassesOpen, @NonNull ImageView trainerIconView,
      @NonNull TextView trainerNameView, @NonNull View waitingListBackground,
      @NonNull Group waitingListGroup, @NonNull ImageView waitingListIcon,
      @NonNull TextView waitingListTxt) {
    this.rootView = rootView;
    this.bookingButtonBarrier = bookingButtonBarrier;
    this.cancelBookingButton = cancelBookingButton;
    this.classesDurationView = classesDurationView;
    this.classesFullView = classesFullView;
    this.classesIsFavourite = classesIsFavourite;
    this.classesLastSpotsView = classesLastSpotsView;
    this.classesNameView = classesNameView;
    this.classesOnlyStandbySpotsView = classesOnlyStandbySpotsView;
    this.classesSignSpacer = classesSignSpacer;
    this.classesTimeView = classesTimeView;
    this.clubIconView = clubIconView;
    this.clubNameView = clubNameView;
    this.familyIconView = familyIconView;
    this.familyMembersGroup = familyMembersGroup;
    this.familyMembersView = familyMembersView;
    this.signUpForClassesButton = signUpForClassesButton;
    this.signUpForClassesOpen = signUpForClassesOpen;
    this.trainerIconView = trainerIconView;
    this.trainerNameView = trainerNameView;
    this.waitingListBackground = waitingListBackground;
    this.waitingListGroup = waitingListGroup;
    this.waitingListIcon = waitingListIcon;
    this.waitingListTxt = waitingListTxt;
  }

  /**
   * Returns the same ConstraintLayout that bind received, whether it came from inflate or from a
   * caller.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches it nowhere. With a null root, the inflater ignores the
   * layout_ attributes of the layout's root view.
   */
  @NonNull
  public static ClassesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Differs from the details screen binding: the layout is inflated as its own root view, and
   * parent at most supplies layout parameters and optionally receives the row.
   */
  @NonNull
  public static ClassesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the new row root rather than parent. A
    // non-null parent still lets the row's layout_ attributes be resolved against it.
    View root = inflater.inflate(R.layout.classes_item, parent, false);
    // For example, inflate(inflater, list, true) creates the row with layout parameters from list,
    // adds it as list's last child, and binds it. A true flag needs a non-null parent, while a
    // null parent with false is accepted.
    if (attachToParent) {
      parent.addView(root);
    }
    // The row root, not parent, is bound, so the lookups search only this row's own views.
    return bind(root);
  }

  @NonNull
  public static ClassesItemBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the error path after a break knows which ID was being
    // looked up.
    int id;
    // A break from any step jumps past the return to the exception below; only the return inside
    // lets the method finish normally.
    missingId: {
      // id is assigned before each lookup, so if, say, bookingButtonBarrier is found but
      // cancelBookingButton is not, the error reports R.id.cancelBookingButton.
      id = R.id.bookingButtonBarrier;
      // Returns null when nothing matches and casts the match to the declared local type, so a
      // view of another class with this ID throws ClassCastException instead of breaking.
      Barrier bookingButtonBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bookingButtonBarrier == null) {
        break missingId;
      }

      id = R.id.cancelBookingButton;
      ImageButton cancelBookingButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelBookingButton == null) {
        break missingId;
      }

      id = R.id.classesDurationView;
      TextView classesDurationView = ViewBindings.findChildViewById(rootView, id);
      if (classesDurationView == null) {
        break missingId;
      }

      id = R.id.classesFullView;
      AppCompatTextView classesFullView = ViewBindings.findChildViewById(rootView, id);
      if (classesFullView == null) {
        break missingId;
      }

      id = R.id.classesIsFavourite;
      ImageView classesIsFavourite = ViewBindings.findChildViewById(rootView, id);
      if (classesIsFavourite == null) {
        break missingId;
      }

      id = R.id.classesLastSpotsView;
      ImageView classesLastSpotsView = ViewBindings.findChildViewById(rootView, id);
      if (classesLastSpotsView == null) {
        break missingId;
      }

      id = R.id.classesNameView;
      TextView classesNameView = ViewBindings.findChildViewById(rootView, id);
      if (classesNameView == null) {
        break missingId;
      }

      id = R.id.classesOnlyStandbySpotsView;
      ImageView classesOnlyStandbySpotsView = ViewBindings.findChildViewById(rootView, id);
      if (classesOnlyStandbySpotsView == null) {
        break missingId;
      }

      id = R.id.classesSignSpacer;
      View classesSignSpacer = ViewBindings.findChildViewById(rootView, id);
      if (classesSignSpacer == null) {
        break missingId;
      }

      id = R.id.classesTimeView;
      TextView classesTimeView = ViewBindings.findChildViewById(rootView, id);
      if (classesTimeView == null) {
        break missingId;
      }

      id = R.id.clubIconView;
      ImageView clubIconView = ViewBindings.findChildViewById(rootView, id);
      if (clubIconView == null) {
        break missingId;
      }

      id = R.id.clubNameView;
      TextView clubNameView = ViewBindings.findChildViewById(rootView, id);
      if (clubNameView == null) {
        break missingId;
      }

      id = R.id.familyIconView;
      ImageView familyIconView = ViewBindings.findChildViewById(rootView, id);
      if (familyIconView == null) {
        break missingId;
      }

      id = R.id.familyMembersGroup;
      Group familyMembersGroup = ViewBindings.findChildViewById(rootView, id);
      if (familyMembersGroup == null) {
        break missingId;
      }

      id = R.id.familyMembersView;
      TextView familyMembersView = ViewBindings.findChildViewById(rootView, id);
      if (familyMembersView == null) {
        break missingId;
      }

      id = R.id.signUpForClassesButton;
      ImageButton signUpForClassesButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpForClassesButton == null) {
        break missingId;
      }

      id = R.id.signUpForClassesOpen;
      AppCompatTextView signUpForClassesOpen = ViewBindings.findChildViewById(rootView, id);
      if (signUpForClassesOpen == null) {
        break missingId;
      }

      id = R.id.trainerIconView;
      ImageView trainerIconView = ViewBindings.findChildViewById(rootView, id);
      if (trainerIconView == null) {
        break missingId;
      }

      id = R.id.trainerNameView;
      TextView trainerNameView = ViewBindings.findChildViewById(rootView, id);
      if (trainerNameView == null) {
        break missingId;
      }

      id = R.id.waitingListBackground;
      View waitingListBackground = ViewBindings.findChildViewById(rootView, id);
      if (waitingListBackground == null) {
        break missingId;
      }

      id = R.id.waitingListGroup;
      Group waitingListGroup = ViewBindings.findChildViewById(rootView, id);
      if (waitingListGroup == null) {
        break missingId;
      }

      id = R.id.waitingListIcon;
      ImageView waitingListIcon = ViewBindings.findChildViewById(rootView, id);
      if (waitingListIcon == null) {
        break missingId;
      }

      // Final required lookup; passing it means all required views are non-null.
      id = R.id.waitingListTxt;
      TextView waitingListTxt = ViewBindings.findChildViewById(rootView, id);
      if (waitingListTxt == null) {
        break missingId;
      }

      // bind called on a view that is not a ConstraintLayout fails with ClassCastException here,
      // even after every child lookup has succeeded.
      return new ClassesItemBinding((ConstraintLayout) rootView, bookingButtonBarrier,
          cancelBookingButton, classesDurationView, classesFullView, classesIsFavourite,
          classesLastSpotsView, classesNameView, classesOnlyStandbySpotsView, classesSignSpacer,
          classesTimeView, clubIconView, clubNameView, familyIconView, familyMembersGroup,
          familyMembersView, signUpForClassesButton, signUpForClassesOpen, trainerIconView,
          trainerNameView, waitingListBackground, waitingListGroup, waitingListIcon,
          waitingListTxt);
    }
    // Converts the failed numeric ID into its package:type/name string so the message shows which
    // view is missing; this variable and the label share a name without clashing.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID in lookup order is reported, because the lookups stop at the first
    // break.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
