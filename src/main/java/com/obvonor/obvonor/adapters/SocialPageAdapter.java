/*
 * Supplies a pager with a fixed list of fragments and builds each tab title from the matching
 * module's label, with its icon drawn in front. Position n picks fragment n and module n, so the
 * two lists must share order. The page count comes from the fragment list alone.
 */
package com.obvonor.obvonor.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.obvonor.obvonor.models.Module;

import java.util.List;

/**
 * Page adapter to display the social pages, each titled
 * with its module icon and label.
 *
 */
public class SocialPageAdapter extends FragmentPagerAdapter {

  private List<Fragment> _fragments;
  private List<Module> _modules;

  public SocialPageAdapter(FragmentManager fm, List<Fragment> fragments, List<Module> socialModules) {
    super(fm);
    this._fragments = fragments;
    this._modules = socialModules;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    Module socialModule = _modules.get(position);
    CharSequence title = socialModule.getLabel();
    Drawable icon = socialModule.getIconDrawable();

    // make icon+title spannable
    SpannableStringBuilder iconAndTitle = new SpannableStringBuilder("  "+title);
    // An ImageSpan draws its drawable within the drawable's bounds, so these are set to its
    // intrinsic size first.
    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    ImageSpan span = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
    iconAndTitle.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return iconAndTitle;
  }

  @Override
  public Fragment getItem(int position) {
    return _fragments.get(position);
  }

  @Override
  public int getCount() {
    return _fragments.size();
  }
}
