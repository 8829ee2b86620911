// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// the POSPrinter constants that the app uses (UnifiedPOS values).
package jpos;

public interface POSPrinterConst {
	int PTR_S_RECEIPT = 2;
	int PTR_BM_LEFT = -1;
	int PTR_BM_CENTER = -2;
	int PTR_BM_RIGHT = -3;
}
