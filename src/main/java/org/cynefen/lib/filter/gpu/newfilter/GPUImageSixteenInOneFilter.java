package org.cynefen.lib.filter.gpu.newfilter;

/**
 * The theme name for the sixteen-in-one transition that reveals the second image where the
 * current cell of the 4 x 4 mask sheet (the third input) is dark (overlay mode 0).
 */
public class GPUImageSixteenInOneFilter extends GPUImageTransferSixteenInOneFilter {

    public GPUImageSixteenInOneFilter() {
        super();
        setOverlyMode(0);
    }
}
