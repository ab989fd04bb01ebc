/*
 * Collects Windows host facts through JNA calls into kernel32 and serves them, along with thin
 * wrappers over the native virtual-memory calls. The lazily created singleton loads the library
 * once in its constructor and caches three things: the hostname, the table of logical-processor
 * relationship records and the supported page sizes. Processor, core and NUMA queries are answered
 * by scanning that cached table, using the nested wrapper classes that copy each native record
 * into plain Java fields. The memory methods wrap VirtualAlloc, VirtualFree and VirtualQuery:
 * reserve, commit, decommit, release and state inspection of address ranges, with addresses passed
 * around as raw longs.
 */
package com.selsaren.platform.win;

import com.selsaren.jna.impl.SaferNative;
import com.selsaren.platform.IPlatform;
import com.sun.jna.Memory;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.W32APIOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton utility class for windows specific functions.
 */
public final class WindowsPlatform implements IPlatform
{
	/**
	 * The field is first read without a lock and read again under the class lock before
	 * construction. It stays null on non-Windows systems, so getInstance returns null there.
	 */
	private static WindowsPlatform INSTANCE;

	private static final Logger LOG = Logger.getLogger(WindowsPlatform.class.getName());

	/**
	 * A null base address lets the system choose where the region goes.
	 */
	protected static final WinDef.LPVOID MMAP_PTR_ARG = new WinDef.LPVOID(Pointer.NULL);
	/**
	 * Reserving and committing in one call gives mmapAnon a region that is usable straight away.
	 */
	protected static final WinDef.DWORD MMAP_MEM_ARG = new WinDef.DWORD(WinNT.MEM_COMMIT | WinNT.MEM_RESERVE);
	protected static final WinDef.DWORD MMAP_PROT_ARG = new WinDef.DWORD(WinNT.PAGE_READWRITE);
	/**
	 * MEM_RELEASE requires a size of 0, which releases the whole region reserved at the given base
	 * address.
	 */
	protected static final BaseTSD.SIZE_T MUNMAP_SIZE_ARG = new BaseTSD.SIZE_T(0);

	/**
	 * Unmodifiable, with one wrapper per native record in the order the system returned them.
	 * Every processor and NUMA query rescans this list.
	 */
	private final List<ProcessorInformationWrapper> processorRelationships;
	private final String hostname;
	protected final Kernel32 kernel32Lib;
	/**
	 * Holds the standard page size first, then the large-page minimum when the system reports one,
	 * so the length is 1 or 2.
	 */
	protected final long[] pageSizes;

	public static final WindowsPlatform getInstance()
	{
		WindowsPlatform instance = WindowsPlatform.INSTANCE;
		if (instance == null) {
			synchronized (WindowsPlatform.class) {
				instance = WindowsPlatform.INSTANCE;
				// The Windows check keeps the constructor from being reached on other systems, so
				// the non-Windows branch of the constructor only runs if it is invoked some other
				// way.
				if (instance == null && Platform.isWindows()) {
					instance = new WindowsPlatform();
					WindowsPlatform.INSTANCE = instance;
				}
			}
		}

		return instance;
	}

	private WindowsPlatform()
	{
		// Leaves every final field null so the object can still be built; any later method that
		// uses kernel32Lib or the cached table would then fail.
		if (!Platform.isWindows()) {
			assert false;
			processorRelationships = null;
			hostname = null;
			kernel32Lib = null;
			pageSizes = null;
			LOG.warning("Tried to initialize a Windows library on a non Windows system.\n"
					+ "  Any call to the library will fail.");
			return;
		}

		try {
			// load the kernel32 library
			this.kernel32Lib = SaferNative.loadLibrary("kernel32", Kernel32.class,
					W32APIOptions.UNICODE_OPTIONS);
			LOG.config("The kernel library was successfully loaded.");

			// Gets the hostname
			final IntByReference length = new IntByReference();
			// The first call passes no buffer only to learn the required length, which the call
			// writes into length.
			this.kernel32Lib.GetComputerName(null, length);
			final char[] name = new char[length.getValue()];
			this.kernel32Lib.GetComputerName(name, length);
			// trim removes characters up to U+0020, which includes the NUL terminator and any
			// unused trailing slots of the array.
			this.hostname = new String(name).trim();

			// Init the processor relationships
			final WinDef.DWORDByReference size = new WinDef.DWORDByReference();
			// This call with a null buffer fails by design; it fills size with the byte count the
			// full table needs.
			this.kernel32Lib.GetLogicalProcessorInformation(null, size);
			final List<ProcessorInformationWrapper> processorRelationships = new ArrayList<>();

			final Memory buffer = new Memory(size.getValue().longValue());

			if (!this.kernel32Lib.GetLogicalProcessorInformation(buffer, size)) {
				throw new RuntimeException("Failed loading processor information.");
			}

			// Records are packed back to back, so the loop steps by the structure size. For
			// example, with 32-byte records a 256-byte result gives eight wrappers at offsets 0,
			// 32, …, 224.
			for (int offset = 0; offset < size.getValue().longValue(); offset += ProcessorInformationWrapper.SIZE) {
				final ProcessorInformationWrapper relationship = new ProcessorInformationWrapper(buffer, offset);
				processorRelationships.add(relationship);
			}

			this.processorRelationships = Collections.unmodifiableList(processorRelationships);

			// Prepare the info for all the supported page sizes
			final WinBase.SYSTEM_INFO systemInfo = new WinBase.SYSTEM_INFO();
			this.kernel32Lib.GetSystemInfo(systemInfo);
			final BaseTSD.SIZE_T largePageMinimum = this.kernel32Lib.GetLargePageMinimum();
			// GetLargePageMinimum returns 0 when the processor has no large-page support, and then
			// only the standard size is listed.
			if (largePageMinimum.longValue() != 0) {
				pageSizes = new long[] {
						systemInfo.dwPageSize.longValue(),
						largePageMinimum.longValue(),
				};
			} else {
				pageSizes = new long[] {
						systemInfo.dwPageSize.longValue(),
				};
			}

		} catch (final RuntimeException e) {
			// The exception is rethrown after logging, so INSTANCE stays null and a later
			// getInstance call tries to build the object again.
			LOG.log(Level.SEVERE, "Could not load native windows platform information.", e);
			throw e;
		}

	}

	public List<ProcessorInformationWrapper> getProcessorRelationships()
	{
		return this.processorRelationships;
	}

	public Set<Integer> getProcessors()
	{
		// Using a LinkedHashSet drops processors that appear in more than one core mask and keeps
		// the order in which they were first seen.
		final Set<Integer> allProcessors = new LinkedHashSet<>();
		for (final ProcessorInformationWrapper pr : this.processorRelationships) {
			// Logical processors come only from core entries; packages, caches and NUMA entries
			// are ignored.
			if (WinNT.LOGICAL_PROCESSOR_RELATIONSHIP.RelationProcessorCore == pr.relationship) {
				allProcessors.addAll(pr.getProcessors());
			}
		}
		return allProcessors;
	}

	public Set<Integer> getNUMANodes()
	{
		final Set<Integer> nodes = new LinkedHashSet<>();
		for (final ProcessorInformationWrapper pr : this.processorRelationships) {
			// Node numbers come only from RelationNumaNode records, kept in record order without
			// duplicates.
			if (WinNT.LOGICAL_PROCESSOR_RELATIONSHIP.RelationNumaNode == pr.relationship) {
				nodes.add(pr.numaNode);
			}
		}
		return nodes;
	}

	@Override
	public int getProcessorCount()
	{
		// Counts distinct logical processors across core records, not the records themselves.
		return getProcessors().size();
	}

	public int getPhysicalCoreCount()
	{
		int cores = 0;
		final Set<Integer> allProcessors = new LinkedHashSet<>();
		for (final ProcessorInformationWrapper pr : this.processorRelationships) {
			// addAll returns true only if the set grew, so a core record counts only when it adds
			// at least one new processor. For example, masks 0b11, 0b1100 and a repeated 0b11 give
			// 2 cores.
			if (WinNT.LOGICAL_PROCESSOR_RELATIONSHIP.RelationProcessorCore == pr.relationship && allProcessors.addAll(pr.getProcessors())) {
				cores++;
			}
		}

		return cores;
	}

	@Override
	public int getNUMANodeCount()
	{
		return getNUMANodes().size();
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder()
				.append(getClass().getSimpleName())
				.append(", hostname=")
				.append(this.hostname)
				.append(", processorCount=")
				.append(getProcessorCount())
				.append(", processors=")
				.append(getProcessors())
				.append(", physicalCores=")
				.append(getPhysicalCoreCount())
				.append(", NUMANodeCount=")
				.append(getNUMANodeCount())
				.append(", NUMANodes=")
				.append(getNUMANodes());
		// After the summary, each relationship record is appended on its own line.
		for (final ProcessorInformationWrapper rel : this.processorRelationships) {
			builder.append('\n').append(rel);
		}

		return builder.toString();
	}

	static class ProcessorInformationWrapper
	{
		/**
		 * The record size comes from the JNA structure layout for the running platform, so it
		 * matches the stride of the native array.
		 */
		static final int SIZE = new WinNT.SYSTEM_LOGICAL_PROCESSOR_INFORMATION().size();
		final long processorMask;
		final int relationship;

		final byte flags;
		final int numaNode;
		CacheDescriptorWrapper cache;

		/**
		 * base is a byte offset into the buffer filled by GetLogicalProcessorInformation; the
		 * wrapper copies what it needs and keeps no reference to that memory.
		 */
		ProcessorInformationWrapper(Pointer p, int base)
		{
			final WinNT.SYSTEM_LOGICAL_PROCESSOR_INFORMATION struct = new MY_SYSTEM_LOGICAL_PROCESSOR_INFORMATION(p, base);
			this.processorMask = struct.processorMask.longValue();
			this.relationship = struct.relationship;

			// Reads every variant of the union; only the one matching the relationship is meaningful
			struct.payload.setType("processorCore");
			struct.payload.read();
			this.flags = struct.payload.processorCore.flags.byteValue();

			struct.payload.setType("numaNode");
			struct.payload.read();
			this.numaNode = struct.payload.numaNode.nodeNumber.intValue();

			struct.payload.setType("cache");
			struct.payload.read();
			// A cache descriptor is built even for non-cache records; its values are then just the
			// union bytes read as a cache entry.
			this.cache = new CacheDescriptorWrapper(struct.payload.cache);
		}

		public static class MY_SYSTEM_LOGICAL_PROCESSOR_INFORMATION extends WinNT.SYSTEM_LOGICAL_PROCESSOR_INFORMATION
		{
			/**
			 * useMemory overlays the structure on the shared buffer at offset, and read copies the
			 * native fields into the Java fields.
			 */
			public MY_SYSTEM_LOGICAL_PROCESSOR_INFORMATION(Pointer p, int offset)
			{
				super.useMemory(p, offset);
				super.read();
			}
		}

		public String getRelationship()
		{
			return decodeRelationShip(this.relationship);
		}

		/**
		 * Each set bit i of the 64-bit mask is logical processor i. For example, mask 0x9 yields
		 * [0, 3] in ascending order.
		 */
		public Collection<Integer> getProcessors()
		{
			final Set<Integer> processors = new LinkedHashSet<>(Long.bitCount(this.processorMask));
			for (int i = 0; i < 64; i++) {
				final long bit = 1L << i;
				if ((bit & this.processorMask) != 0) {
					processors.add(i);
				}
			}
			return processors;
		}

		public static String decodeRelationShip(long code)
		{
			// The code is narrowed to int before matching, and any value not listed gives the
			// fallback string exactly as spelled below.
			switch ((int) code) {
				case WinNT.LOGICAL_PROCESSOR_RELATIONSHIP.RelationProcessorCore:
					return "RelationProcessorCore";

				case WinNT.LOGICAL_PROCESSOR_RELATIONSHIP.RelationNumaNode:
					return "RelationNumaNode";

				case WinNT.LOGICAL_PROCESSOR_RELATIONSHIP.RelationCache:
					return "RelationCache";

				case WinNT.LOGICAL_PROCESSOR_RELATIONSHIP.RelationProcessorPackage:
					return "RelationProcessorPackage";

			}
			return "RelationUnkown";
		}

		@Override
		public String toString()
		{
			final StringBuilder builder = new StringBuilder();
			builder.append(getRelationship());
			builder.append(": processors=" + getProcessors());

			switch (this.relationship) {

				case WinNT.LOGICAL_PROCESSOR_RELATIONSHIP.RelationNumaNode:
					builder.append(", NUMA node: " + this.numaNode);
					break;

				case WinNT.LOGICAL_PROCESSOR_RELATIONSHIP.RelationCache:
					builder.append(", cache: ").append(this.cache);
					break;

				case WinNT.LOGICAL_PROCESSOR_RELATIONSHIP.RelationProcessorCore:
					// Only an exact match with LTP_PC_SMT adds the note.
					if (this.flags == WinNT.LTP_PC_SMT) {
						builder.append(", hyperthreading enabled");
					}
					break;

				default:
					break;
			}

			return builder.toString();
		}
	}

	/**
	 * Copies the cache fields out of the JNA structure so the values survive after the native
	 * buffer is gone.
	 */
	static class CacheDescriptorWrapper
	{
		static final int CACHE_LEVEL_L1 = 1;
		static final int CACHE_LEVEL_L2 = 2;
		static final int CACHE_LEVEL_L3 = 3;

		/**
		 * These values follow the order of the Windows PROCESSOR_CACHE_TYPE enumeration.
		 */
		static final int CACHE_TYPE_UNIFIED = 0;
		static final int CACHE_TYPE_INSTRUCTION = 1;
		static final int CACHE_TYPE_DATA = 2;
		static final int CACHE_TYPE_TRACE = 3;

		byte level;
		byte associativity;
		short lineSize;
		/**
		 * Cache size in bytes, as reported by the system.
		 */
		int size;
		int type;

		CacheDescriptorWrapper(WinNT.CACHE_DESCRIPTOR cache)
		{
			super();
			this.level = cache.level.byteValue();
			this.associativity = cache.associativity.byteValue();
			this.lineSize = cache.lineSize.shortValue();
			this.size = cache.size.intValue();
			this.type = cache.type;

		}

		public String getLevel()
		{
			return decodeCacheLevel(this.level);
		}

		public String getType()
		{
			return decodeCacheType(this.type);
		}

		public static String decodeCacheLevel(byte code)
		{
			// Levels other than 1 to 3 map to the unknown label.
			switch (code) {

				case CACHE_LEVEL_L1:
					return "L1";

				case CACHE_LEVEL_L2:
					return "L2";

				case CACHE_LEVEL_L3:
					return "L3";

				default:
					return "CacheLevelUnknown";
			}
		}

		public static String decodeCacheType(int code)
		{
			switch (code) {
				case CACHE_TYPE_INSTRUCTION:
					return "CacheInstruction";

				case CACHE_TYPE_DATA:
					return "CacheData";

				case CACHE_TYPE_TRACE:
					return "CacheTrace";

				case CACHE_TYPE_UNIFIED:
					return "CacheUnified";

			}

			return "CacheTypeUnknown";
		}

		@Override
		public String toString()
		{
			return "level=" + getLevel() + ", type=" + getType() + ", lineSize=" + this.lineSize + ", cacheSize="
					+ this.size;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selsaren.platform.IPlatform#getCurrentProcessorId()
	 */
	@Override
	public int getCurrentProcessorId()
	{
		// Returns the processor the calling thread is on at the moment of the call; the thread may
		// move right after.
		return kernel32Lib.GetCurrentProcessorNumber();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selsaren.platform.IPlatform#getCurrentProcessId()
	 */
	@Override
	public long getCurrentProcessId()
	{
		return Kernel32.INSTANCE.GetCurrentProcessId();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selsaren.platform.IPlatform#getNumaNode(int)
	 */
	@Override
	public int getNumaNode(int processorId)
	{
		final ByteByReference node = new ByteByReference();
		// GetNumaProcessorNode takes a processor number of type UCHAR, so the id is narrowed to a
		// byte, and the node is written into the by-reference argument.
		kernel32Lib.GetNumaProcessorNode((byte)processorId, node);
		return node.getValue();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selsaren.platform.IPlatform#getCurrentNumaNode()
	 */
	@Override
	public int getCurrentNumaNode()
	{
		// The processor lookup and the node lookup are two separate calls, so the node belongs to
		// the processor seen at the first call.
		int processorId = getCurrentProcessorId();
		return getNumaNode(processorId);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selsaren.platform.IPlatform#setNumaNode(int)
	 */
	@Override
	public void setNumaNode(final int node)
	{
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selsaren.platform.IPlatform#isNumaAvailable()
	 */
	@Override
	public boolean isNumaAvailable()
	{
		// This doesn't allow to bind a thread to a given NUMA node. It allows to get the NUMA node bound to a given
		// processor and the NUMA node of the current processor.
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selsaren.platform.IPlatform#numaDistance(int, int)
	 */
	@Override
	public int numaDistance(int node1, int node2)
	{
		// Node numbers are checked against the count of distinct NUMA nodes. For example, with two
		// nodes, node 2 throws; any accepted pair returns 10.
		if (node1 >= getNUMANodeCount() || node2 >= getNUMANodeCount()) {
			throw new RuntimeException("At least one of the following node is not available on this system: node " + node1
					+ " or node " + node2 + ".");
		}
		return 10;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selsaren.platform.IPlatform#getPointerNode(long)
	 */
	@Override
	public int getPointerNode(long pointer)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selsaren.platform.IPlatform#mmapAnon(long)
	 */
	@Override
	public long mmapAnon(final long size)
	{
		// Reserves and commits read-write memory at an address the system chooses; freshly
		// committed pages read as zero.
		final WinDef.LPVOID ptr = this.kernel32Lib.VirtualAlloc(MMAP_PTR_ARG, new BaseTSD.SIZE_T(size), MMAP_MEM_ARG,
				MMAP_PROT_ARG);

		// A failed VirtualAlloc yields a null pointer, which shows up here as address 0.
		final long nativePtr = Pointer.nativeValue(ptr.getPointer());
		if (nativePtr == 0) {
			throw new IllegalStateException(
					"Allocation failed. VirtualAlloc should have thrown a LastErrorException. ");
		}
		return nativePtr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selsaren.platform.IPlatform#munmap(long, long)
	 */
	@Override
	public void munmap(final long ptr, final long size)
	{
		// Because the size is fixed at 0, the size parameter is not passed. ptr must be the base
		// address returned by mmapAnon or virtualAlloc for the release to succeed.
		final WinDef.BOOL success = this.kernel32Lib.VirtualFree(new WinDef.LPVOID(Pointer.createConstant(ptr)),
				MUNMAP_SIZE_ARG, Kernel32.DWORD_MEM_RELEASE);
		if (!success.booleanValue()) {
			throw new IllegalStateException(
					"De-allocation failed. VirtualFree should have thrown a LastErrorException. ");
		}
	}

	/**
	 * Allocate a chunk of process virtual addresses at (almost) any free virtual address available.
	 *
	 * @param size size of the virtual allocation rounded up to the page size.
	 * @return the address of the allocated block
	 */
	@Override
	public long virtualAlloc(final long size, boolean useHugePage)
	{
		// Specify that we are only reserving the address space (MEM_RESERVE)
		final WinDef.LPVOID ptr = this.kernel32Lib.VirtualAlloc(MMAP_PTR_ARG, new BaseTSD.SIZE_T(size),
				new WinDef.DWORD(WinNT.MEM_RESERVE), MMAP_PROT_ARG);

		final long nativePtr = Pointer.nativeValue(ptr.getPointer());
		if (nativePtr == 0) {
			throw new IllegalStateException(
					"Allocation failed. VirtualAlloc should have thrown a LastErrorException.");
		}
		return nativePtr;
	}

	/**
	 * Commit a chunk of process virtual address that were already reserved at the given address. The backing physical
	 * pages are allocated.
	 *
	 * @param address the address to commit.
	 * @param size size of the commit rounded up to the page size.
	 */
	@Override
	public void commit(final long address, final long size, boolean useHugePage)
	{
		// The address must lie in a range already reserved by virtualAlloc; the system extends the
		// range to whole pages.
		final WinDef.LPVOID ptr = this.kernel32Lib.VirtualAlloc(new WinDef.LPVOID(Pointer.createConstant(address)),
				new BaseTSD.SIZE_T(size),
				new WinDef.DWORD(WinNT.MEM_COMMIT), MMAP_PROT_ARG);

		if (Pointer.nativeValue(ptr.getPointer()) == 0L) {
			throw new IllegalStateException("Allocation failed. VirtualAlloc should have thrown a LastErrorException.");
		}
	}

	/**
	 * Free a chunk of physical memory, keep the virtual addresses reserved so that later we could commit again at the
	 * same address range.
	 *
	 * @param ptr the address of the block to decommit.
	 * @param size block size in bytes.
	 */
	@Override
	public void decommit(final long ptr, final long size)
	{
		boolean success =
				this.kernel32Lib.VirtualFree(new WinDef.LPVOID(Pointer.createConstant(ptr)),
						new BaseTSD.SIZE_T(size), Kernel32.DWORD_MEM_DECOMMIT).booleanValue();
		if (!success) {
			throw new IllegalStateException(
					"De-allocation failed. VirtualFree should have thrown a LastErrorException.");
		}
	}

	/**
	 * Returns the available virtual memory.
	 *
	 * @return Available virtual memory in bytes.
	 */
	@Override
	public long getAvailableVirtualMemory()
	{
		// MEMORYSTATUSEX needs its length field set before the call; the JNA structure is assumed
		// to handle that when it is constructed.
		final WinBase.MEMORYSTATUSEX memoryStatus = new WinBase.MEMORYSTATUSEX();
		if (!kernel32Lib.GlobalMemoryStatusEx(memoryStatus)) {
			throw new RuntimeException("Getting memory status failed. " +
					"GlobalMemoryStatusEx should have thrown a LastErrorException.");
		}

		// ullAvailVirtual is the part of the calling process's user address space that is neither
		// reserved nor committed.
		return memoryStatus.ullAvailVirtual.longValue();
	}


	@Override
	public long[] getSupportedPageSizes()
	{
		// Returns the array built in the constructor itself, not a copy.
		return pageSizes;
	}

	protected int getMemoryState(long ptr)
	{
		final WinNT.MEMORY_BASIC_INFORMATION information = new WinNT.MEMORY_BASIC_INFORMATION();
		// VirtualQuery describes the run of pages that share attributes and contain ptr. It
		// returns the number of bytes written, so 0 means failure.
		final BaseTSD.SIZE_T result = kernel32Lib.VirtualQuery(new WinDef.LPVOID(Pointer.createConstant(ptr)), information,
				new BaseTSD.SIZE_T(information.size()));

		if (result.longValue() == 0L) {
			throw new RuntimeException(
					"Getting memory information failed. " +
							"VirtualQuery should have thrown a LastErrorException.");
		}

		// state holds exactly one of MEM_COMMIT, MEM_RESERVE or MEM_FREE, so for a given address
		// only one of the three predicates below returns true.
		return information.state.intValue();
	}

	public boolean isReservered(long ptr)
	{
		// A committed region reports MEM_COMMIT rather than MEM_RESERVE, so this is true only for
		// ranges that are reserved but not yet committed.
		return (getMemoryState(ptr) & WinNT.MEM_RESERVE) != 0;
	}

	public boolean isCommitted(long ptr)
	{
		return (getMemoryState(ptr) & WinNT.MEM_COMMIT) != 0;
	}

	public boolean isFree(long ptr)
	{
		return (getMemoryState(ptr) & WinNT.MEM_FREE) != 0;
	}
}
