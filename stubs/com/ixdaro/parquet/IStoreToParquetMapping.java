package com.ixdaro.parquet;

/**
 * Stand-in for the mapping from a store to the columns of Parquet files, part of a Parquet-to-store
 * loader outside this library. No member is used here.
 */
public interface IStoreToParquetMapping {

}
