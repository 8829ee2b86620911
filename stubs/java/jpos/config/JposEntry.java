// Stand-in for Bixolon's Android JavaPOS (UnifiedPOS) library, which no registry serves:
// a device entry of the JavaPOS configuration (see com.fenvilia.config.editor.BXLConfigLoader).
package jpos.config;

public interface JposEntry {
	String getLogicalName();
}
