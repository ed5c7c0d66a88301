package media.icelink;

interface DataTransport
{

	public Failure getStatus();

	public void addReceiveListener(Callback2<DataBuffer2> listener);
	public void addSendListener(Callback2<DataBuffer2> listener);

	public void queue(DataBuffer2 data);

	/**
	* Send some data.
	*/
	public void send(DataBuffer2 data);


	public void addErrorListener(Callback2<Exception> listener);

	/**
	* Closes the connection.
	*/
	public void close();

	/**
	* The port of the connection.
	*/
	public int getPort();

}
