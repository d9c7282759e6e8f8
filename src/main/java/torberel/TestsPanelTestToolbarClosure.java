/*
 * A panel whose preferred and minimum widths animate between 0 and prefwd when setVisible is
 * called, without calling the superclass setVisible. setVisible stores the target and starts at
 * most one background thread. That thread steps wd by 3 every 100 ms and asks the event thread to
 * revalidate the toolbar, stopping once animEnd sees the target width.
 */
package torberel;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class TestsPanelTestToolbarClosure extends JPanel // supports some animation hooks for bidirectional width changes
{
	Thread thread = null;
	/**
	 * The target visibility. The running thread reads it on every step, so a toggle during an
	 * animation reverses it in place.
	 */
	boolean bvis = true;
	int prefwd = 60;
	int wd = prefwd;
	final TestToolbar toolbar;

	TestsPanelTestToolbarClosure( TestToolbar toolbar, LayoutManager lm )
	{
		super( lm );
		this.toolbar = toolbar;
	}

	@Override
	public void setVisible( boolean bvis )
	{
		if( this.bvis == bvis )
		{
			return;
		}

		this.bvis = bvis;

		Runnable runnable = new Runnable( )
		{
			public void run( )
			{
				try
				{
					while( true )
					{
						if( animEnd() )
						{
							return;
						}

						if( TestsPanelTestToolbarClosure.this.bvis )
						{
							// For example, from 58 the next step gives 61, which is clamped to 60;
							// growing from 0 to 60 takes 20 steps, about 2 seconds.
							int x = wd + 3;
							if( x > prefwd )
							{
								x = prefwd;
							}

							setWidth( x );
						}
						else
						{
							int x = wd - 3;
							if( x < 0 )
							{
								x = 0;
							}

							setWidth( x );
						}

						SwingUtilities.invokeLater( new Runnable( )
						{
							public void run( )
							{
								invalidate();
								toolbar.validate();
							}
						} );

						try
						{
							Thread.sleep( 100 );
						}
						catch( Exception e )
						{
						}
					}
				}
				catch( Exception e )
				{
				}
				finally
				{
					// Clearing thread lets a later setVisible start a new animation.
					thread = null;
				}
			}
		};

		synchronized( this )
		{
			// An animation already running picks up the new bvis, so no second thread is started.
			if( thread != null )
			{
				return;
			}

			thread = new Thread(
								runnable,
								"VR-TestsPanel-progupdate-" + hashCode() );
			thread.start();
		}
	}

	public void setWidth( int wd )
	{
		this.wd = wd;
	}

	@Override
	public Dimension getPreferredSize( )
	{
		Dimension d = super.getPreferredSize();
		return new Dimension( wd, d.height );
	}

	@Override
	public Dimension getMinimumSize( )
	{
		Dimension d = super.getMinimumSize();
		return new Dimension( wd, d.height );
	}

	final boolean animEnd( )
	{
		if( bvis )
		{
			// getPreferredSize is overridden to report wd, so this checks whether wd has reached
			// the target.
			if( prefwd == getPreferredSize().width )
			{
				return true;
			}

			return false;
		}

		if( getPreferredSize().width == 0 )
		{
			return true;
		}

		return false;
	}
}
