/*
 * Two static factories pass their settings straight to a transport constructor. createStream
 * builds a DefaultTransport with only a minimum DTLS version. createDualStream builds a
 * DefaultDataTransport that also takes a maximum version.
 */
package media.icelink;

class DataStreamFactory {
	public static Transport createStream(
		String clockownerName,
		ChannelOptions channelOptions,
		ChannelParameter channelParameters[],
		DtlsVersion minimumVersion,
		KeyValueEntry localCertificate,
		int localPorts[],
		Callback2<byte[]> controlMessageReceived,
		Callback2<DataBuffer2> payloadReceived
	)
	{
		return new DefaultTransport(
			channelOptions,
			channelParameters,
			minimumVersion,
			localCertificate,
			localPorts,
			controlMessageReceived,
			payloadReceived
		);
	}

	public static DataTransport createDualStream(
		String clockownerName,
		ChannelOptions channelOptions,
		ChannelParameter channelParameters[],
		DtlsVersion minimumVersion,
		DtlsVersion maximumVersion,
		KeyValueEntry localCertificate,
		int localPorts[],
		Callback2<byte[]> controlMessageReceived,
		Callback2<DataBuffer2> payloadReceived
	)
	{
		// Passes the control-message and payload callbacks through as given.
		return new DefaultDataTransport(
			channelOptions,
			channelParameters,
			minimumVersion,
			maximumVersion,
			localCertificate,
			localPorts,
			controlMessageReceived,
			payloadReceived
		);
	}
}
