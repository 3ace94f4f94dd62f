package com.evlato.data.dao;

import com.evlato.data.model.ChannelInfo;

import java.util.List;

/**
 * The saved channels.
 */
public interface ChannelStorage {

    /** Adds the channels not yet saved under their channel type, each at the end of its type. */
    void save(List<ChannelInfo> channels);

    /** The channels of one type in their order. */
    List<ChannelInfo> getChannels(int channelType);

    void deleteChannel(String id);

    /** Writes back the order of the channels. */
    void updateChannels(List<ChannelInfo> channels);
}
