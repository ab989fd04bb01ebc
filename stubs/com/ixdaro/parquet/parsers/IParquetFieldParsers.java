package com.ixdaro.parquet.parsers;

/**
 * Stand-in for the parsers of the fields of Parquet files, part of a Parquet-to-store loader
 * outside this library. No member is used here.
 */
public interface IParquetFieldParsers {

}
