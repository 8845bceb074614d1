import se.datadosen.jalbum.AlbumBean;

/**
 * The skin's class that the host creates.
 */
public class MySkin extends MySkinAbstract {

	public MySkin(AlbumBean bean) {
		super(bean);
	}
}
