/*
 * Shows the hardware resources one BSP dependency can use and stops the user from picking a
 * resource held exclusively by someone else. Selection by item and by index both go through
 * selectItemIfPossible, and a custom renderer marks shared resources in italics with a tooltip of
 * their users and greys out resources used exclusively by another owner.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.gui;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ResourceComboBox extends JComboBox<Resource>{

    /**
     * Id of the dependency owning this box; the renderer compares exclusive users against its
     * suffix.
     */
    private String ownerId;

    private class ResourceComboBoxRenderer extends JLabel implements ListCellRenderer<Resource> {

        private transient ListCellRenderer defaultRenderer;

        public ResourceComboBoxRenderer(ListCellRenderer defaultRenderer) {
            this.defaultRenderer = defaultRenderer;
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Resource> list,
                Resource resource, int index, boolean isSelected, boolean cellHasFocus) {
            // The default renderer produces the text and base look; only tooltip, background and
            // font are changed afterwards.
            Component c = defaultRenderer.getListCellRendererComponent
                (list, resource, index, isSelected, cellHasFocus);

            Font itemFont = list.getFont();

            Color bgColor = isSelected ? list.getSelectionBackground():list.getBackground();
            String tooltip = null;
            if(resource != null && resource.isUsed()) {
                if (resource.isShared()) {
                    final StringBuilder tooltipBuilder = new StringBuilder("Shared with:");
                    for (String user : resource.getSharingUsers()) {
                        tooltipBuilder.append("\n- " + user);
                    }
                    tooltip = tooltipBuilder.toString();
                    itemFont = itemFont.deriveFont(Font.ITALIC );
                } else {
                    final String user = resource.getExclusiveUser();
                    tooltip =  !user.isEmpty() ? "Used by " + user : null;

                    // The background is greyed only when the user is not this box's owner: with
                    // ownerId "a:b", user "b" keeps the normal color while user "c" is greyed.
                    if(!user.isEmpty() && !ownerId.endsWith(":"+user))
                        bgColor = STGraphicChart.VeryLightGray.getColor();
                }
            }
            list.setToolTipText(tooltip);
            c.setBackground(bgColor);
            c.setFont(itemFont);
            return c;
        }
    }

    public ResourceComboBox(ReadOnlyBspDependency bspDep) {
        super();
        this.ownerId = bspDep.getId();
        setRenderer( new ResourceComboBoxRenderer(getRenderer()));
        //pick the first available item
        for(int i=0; i<getItemCount(); i++) {
            if(selectItemIfPossible(getItemAt(i)))
                break;
        }
    }


    @Override
    public void setSelectedItem(Object o) {
        selectItemIfPossible((Resource) o);
    }

    @Override
    public void setSelectedIndex(int index) {
        selectItemIfPossible(getModel().getElementAt(index));
    }


    private boolean selectItemIfPossible(Resource r) {
        // Free or shared resources are selected; an exclusively used one is refused and the
        // current selection stays as it was, with false telling the caller to try the next item.
        if( !r.isUsed() || r.isShared() ) {
            super.setSelectedItem(r);
            return true;
        }
        return false;
    }
}
