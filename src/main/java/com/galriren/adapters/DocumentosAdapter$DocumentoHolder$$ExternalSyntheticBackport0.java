/*
 * Declares an empty final class in the adapters package; it has no fields or methods.
 */
package com.galriren.adapters;

public final class DocumentosAdapter$DocumentoHolder$$ExternalSyntheticBackport0 
{
}
