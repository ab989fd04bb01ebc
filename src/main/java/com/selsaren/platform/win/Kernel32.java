package com.selsaren.platform.win;

import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.ByteByReference;

/**
 * The kernel32 functions and constants that {@link com.sun.jna.platform.win32.Kernel32} lacks.
 */
public interface Kernel32 extends com.sun.jna.platform.win32.Kernel32 {

	/** MEM_RELEASE as a DWORD. */
	WinDef.DWORD DWORD_MEM_RELEASE = new WinDef.DWORD(WinNT.MEM_RELEASE);

	/** MEM_DECOMMIT as a DWORD. */
	WinDef.DWORD DWORD_MEM_DECOMMIT = new WinDef.DWORD(WinNT.MEM_DECOMMIT);

	/**
	 * Reserves or commits pages of the virtual address space of the process.
	 */
	WinDef.LPVOID VirtualAlloc(WinDef.LPVOID lpAddress, BaseTSD.SIZE_T dwSize, WinDef.DWORD flAllocationType,
			WinDef.DWORD flProtect);

	/**
	 * Releases or decommits pages of the virtual address space of the process.
	 */
	WinDef.BOOL VirtualFree(WinDef.LPVOID lpAddress, BaseTSD.SIZE_T dwSize, WinDef.DWORD dwFreeType);

	/**
	 * Reads the state of the pages at an address of the process.
	 */
	BaseTSD.SIZE_T VirtualQuery(WinDef.LPVOID lpAddress, WinNT.MEMORY_BASIC_INFORMATION lpBuffer,
			BaseTSD.SIZE_T dwLength);

	/**
	 * @return the minimum size of a large page, 0 when large pages are not supported
	 */
	BaseTSD.SIZE_T GetLargePageMinimum();

	/**
	 * @return the number of the processor running the current thread
	 */
	int GetCurrentProcessorNumber();

	/**
	 * Reads the NUMA node of a processor.
	 */
	boolean GetNumaProcessorNode(byte processor, ByteByReference nodeNumber);

}
