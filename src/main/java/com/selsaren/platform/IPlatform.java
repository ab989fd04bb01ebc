package com.selsaren.platform;

/**
 * Operations that depend on the operating system: processors, NUMA nodes and virtual memory.
 */
public interface IPlatform {

	/**
	 * @return the number of logical processors
	 */
	int getProcessorCount();

	/**
	 * @return the number of NUMA nodes
	 */
	int getNUMANodeCount();

	/**
	 * @return the id of the processor running the current thread
	 */
	int getCurrentProcessorId();

	/**
	 * @return the id of the current process
	 */
	long getCurrentProcessId();

	/**
	 * @param processorId the id of a processor
	 * @return the NUMA node of the processor
	 */
	int getNumaNode(int processorId);

	/**
	 * @return the NUMA node of the processor running the current thread
	 */
	int getCurrentNumaNode();

	/**
	 * Binds the current thread to a NUMA node.
	 *
	 * @param node the NUMA node
	 */
	void setNumaNode(int node);

	/**
	 * @return whether threads can be bound to NUMA nodes
	 */
	boolean isNumaAvailable();

	/**
	 * @return the distance between two NUMA nodes
	 */
	int numaDistance(int node1, int node2);

	/**
	 * @param pointer an address
	 * @return the NUMA node holding the memory at the address
	 */
	int getPointerNode(long pointer);

	/**
	 * Allocates anonymous memory.
	 *
	 * @param size size in bytes
	 * @return the address of the block
	 */
	long mmapAnon(long size);

	/**
	 * Releases a block allocated by {@link #mmapAnon(long)}.
	 *
	 * @param ptr the address of the block
	 * @param size size in bytes
	 */
	void munmap(long ptr, long size);

	/**
	 * Reserves virtual addresses without backing memory.
	 *
	 * @param size size in bytes
	 * @param useHugePage whether to use huge pages
	 * @return the address of the block
	 */
	long virtualAlloc(long size, boolean useHugePage);

	/**
	 * Backs reserved addresses with memory.
	 *
	 * @param address the address to commit
	 * @param size size in bytes
	 * @param useHugePage whether to use huge pages
	 */
	void commit(long address, long size, boolean useHugePage);

	/**
	 * Frees the memory behind addresses, keeping them reserved.
	 *
	 * @param ptr the address of the block
	 * @param size size in bytes
	 */
	void decommit(long ptr, long size);

	/**
	 * @return the available virtual memory in bytes
	 */
	long getAvailableVirtualMemory();

	/**
	 * @return the supported page sizes in bytes, the normal size first
	 */
	long[] getSupportedPageSizes();

}
