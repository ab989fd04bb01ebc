package com.selsaren.msg.csv.impl;

import com.selsaren.msg.IMessageChannel;
import com.selsaren.msg.csv.ICsvDataProvider;
import com.selsaren.msg.csv.IFileInfo;
import com.selsaren.msg.csv.ILineReader;
import com.selsaren.msg.csv.IParsingWorkload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of {@link IParsingWorkload}: channels are kept in the order they were
 * added.
 */
public class ParsingWorkload<I> implements IParsingWorkload<I> {

	/** the files of each channel */
	protected final Map<IMessageChannel<IFileInfo<I>, ILineReader>, List<? extends ICsvDataProvider<I>>> workloads = new LinkedHashMap<>();

	@Override
	public <T extends ICsvDataProvider<I>> void addWorkLoad(IMessageChannel<IFileInfo<I>, ILineReader> channel, List<T> files) {
		// The first list of a channel is kept as given; adding files again to a channel merges
		// them into a new list.
		final List<? extends ICsvDataProvider<I>> previous = workloads.get(channel);
		if (previous == null) {
			workloads.put(channel, files);
		} else {
			final List<ICsvDataProvider<I>> merged = new ArrayList<>(previous);
			merged.addAll(files);
			workloads.put(channel, merged);
		}
	}

	@Override
	public void forEachChannel(IChannelProcedure<I> procedure) {
		for (Map.Entry<IMessageChannel<IFileInfo<I>, ILineReader>, List<? extends ICsvDataProvider<I>>> entry : workloads.entrySet()) {
			if (!procedure.process(entry.getKey(), entry.getValue())) {
				break;
			}
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('[');
		for (Map.Entry<IMessageChannel<IFileInfo<I>, ILineReader>, List<? extends ICsvDataProvider<I>>> entry : workloads.entrySet()) {
			sb.append(entry.getKey().getTopic()).append(": ").append(entry.getValue().size()).append(" file(s) ");
		}
		return sb.append(']').toString();
	}

}
