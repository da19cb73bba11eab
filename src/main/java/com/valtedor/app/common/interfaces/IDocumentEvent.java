/*
 * Callback interface that hands a clicked Media item to its listener.
 */
package com.valtedor.app.common.interfaces;

import com.valtedor.app.common.models.Media;

public interface IDocumentEvent {
    void onClicked(Media media);
}
