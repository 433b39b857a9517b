/*
 * Converts between flat positions and section/offset pairs by walking the section item counts in
 * order.
 */
package com.evlerio.core.ui;

public abstract class GroupedAdapter extends AbstractDataAdapter implements ItemAdapter {
    public GroupedAdapter() {
    }

    /**
     * With section counts [3, 2], position 4 skips 3 and gives {1, 1}; a position past the end
     * gives the section count as its section.
     */
    public final int[] toSectionPosition(int position) {
        int sectionCount = this.getSectionCount();

        int section;
        for (section = 0; section < sectionCount; ++section) {
            int itemCount = this.getSectionItemCount(section);
            if (position < itemCount) {
                break;
            }

            position -= itemCount;
        }

        return new int[]{section, position};
    }

    /**
     * With counts [3, 2], section 1 at offset 1 gives 3 + 1 = 4.
     */
    public final int getFlatPosition(int section, int offset) {
        for (int i = 0; i <= section - 1; ++i) {
            offset += this.getSectionItemCount(i);
        }

        return offset;
    }
}
