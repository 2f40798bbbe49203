package org.cynefen.lib.filter.gpu.newfilter;

/**
 * The theme name for the sixteen-in-one transition that reveals the second image where the
 * current cell of the 4 x 4 mask sheet (the third input) is bright (overlay mode 1).
 */
public class GPUImageSixteenInOneBlendFilter extends GPUImageTransferSixteenInOneFilter {

    public GPUImageSixteenInOneBlendFilter() {
        super();
        setOverlyMode(1);
    }
}
