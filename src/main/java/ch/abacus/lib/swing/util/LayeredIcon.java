/*
 * Composites several icons into one, painting layers in insertion order so later layers draw over
 * earlier ones. The composite's size is the largest layer width by the largest layer height, and
 * each layer is placed inside that box by its alignments and offsets. The add methods append a
 * layer and return this for chaining.
 */
package ch.abacus.lib.swing.util;

import ch.abacus.java.ObjectUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.Icon;

public class LayeredIcon implements Icon {

	static class IconInfo {
		final Icon mIcon;
		final int mOffsetX;
		final int mOffsetY;
		final VAlignment mVAlignment;
		final HAlignment mHAlignment;
		public IconInfo(Icon icon, int offsetX, int offsetY, VAlignment vAlignment, HAlignment hAlignment) {
			mIcon = icon;
			mOffsetX = offsetX;
			mOffsetY = offsetY;
			// Null alignments default to Middle and Center, so the paint switches always hit a
			// case.
			mVAlignment = ObjectUtil.onNull(vAlignment, VAlignment.Middle);
			mHAlignment = ObjectUtil.onNull(hAlignment, HAlignment.Center);
		}
	}
	
	private final ArrayList<IconInfo> mLayers = new ArrayList<>();
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Computed once per paint rather than once per layer.
		Dimension size = getIconDimension();
		for (IconInfo ii : mLayers) {
			int dy = 0;
			switch (ii.mVAlignment) {
				case Top:
					dy = y + ii.mOffsetY;
					break;
				case Middle:
					// Example: a box height of 32, a layer height of 16, offset 0 and y=0 give
					// dy=8.
					dy = y + (size.height - ii.mIcon.getIconHeight()) / 2 + ii.mOffsetY;
					break;
				case Bottom:
					// For Bottom, and Right below, the offset is subtracted, moving the layer
					// inward from that edge.
					dy = size.height + y - ii.mIcon.getIconHeight() - ii.mOffsetY;
					break;
			}
			int dx = 0;
			switch (ii.mHAlignment) {
				case Left:
					dx = x + ii.mOffsetX;
					break;
				case Center:
					dx = x + (size.width - ii.mIcon.getIconWidth()) / 2 + ii.mOffsetX;
					break;
				case Right:
					dx = size.width + x - ii.mIcon.getIconWidth() - ii.mOffsetX;
					break;
			}
			ii.mIcon.paintIcon(c, g, dx, dy);
		}
	}

	@Nonnull
	public Dimension getIconDimension() {
		int width = 0;
		int height = 0;
		for (IconInfo ii : mLayers) {
			width = Math.max(width, ii.mIcon.getIconWidth());
			height = Math.max(height, ii.mIcon.getIconHeight());
		}
		return new Dimension(width, height);
	}

	@Override
	public int getIconWidth() {
		return getIconDimension().width;
	}

	@Override
	public int getIconHeight() {
		return getIconDimension().height;
	}
	
	/**
	 * Places the layer centred with no offset.
	 */
	public LayeredIcon addIcon(@Nonnull Icon icon) {
		return addIcon(icon, 0, 0, null, null);
	}

	public LayeredIcon addIconLeftTop(@Nonnull Icon icon) {
		// Insets the layer two pixels from the top-left corner.
		return addIcon(icon, 2, 2, VAlignment.Top, HAlignment.Left);
	}

	public LayeredIcon addIcon(@Nonnull Icon icon, @Nullable VAlignment va, @Nullable HAlignment ha) {
		return addIcon(icon, 0, 0, va, ha);
	}

	public LayeredIcon addIcon(@Nonnull Icon icon, int offsetX, int offsetY, @Nullable VAlignment va, @Nullable HAlignment ha) {
		mLayers.add(new IconInfo(icon, offsetX, offsetY, va, ha));
		return this;
	}
		
	
}
