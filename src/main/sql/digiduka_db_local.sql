-- Bundled static database (assets). tools/make-db.py builds the .sqlite from this file.
-- utility/local_static/DatabaseHelper reads both tables with SELECT * BY COLUMN POSITION:
-- keep the column order. png('rrggbb') is a function of make-db.py: it stores a small
-- PNG of one solid colour (a placeholder image) as the BLOB.
-- The stub server (stubs/server) reads the services rows of this file too: its service ids,
-- fees and commissions are the ones below.

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- Country(code = col 0, name = col 2, dial code = col 1 without "+", flag = col 3)
CREATE TABLE countries (
  code TEXT PRIMARY KEY,
  phone_code TEXT NOT NULL,
  name TEXT NOT NULL,
  flag BLOB NOT NULL
);
INSERT INTO countries VALUES
  ('KE', '+254', 'Kenya', png('006600')),
  ('UG', '+256', 'Uganda', png('d4a017')),
  ('TZ', '+255', 'Tanzania', png('00a3dd')),
  ('RW', '+250', 'Rwanda', png('9e9e9e'));

-- Columns 0-7 and 10-15 are read by the app. is_top_up_provider (8) is only used in a WHERE.
-- fee (9, flat processing fee), commission_rate (16, agent commission in % of the amount) and
-- voucher_denominations (17, airtime voucher amounts) are read by the stub server only.
-- ServiceAPI.utilities posts only ids 5 (power), 8 (water) and 9-12 (internet_tv).
-- country_id is the rowid of countries (1 = Kenya).
CREATE TABLE services (
  id INTEGER PRIMARY KEY,
  cate_id INTEGER NOT NULL,
  country_id INTEGER NOT NULL,
  recipient_message TEXT NOT NULL,
  service_name TEXT NOT NULL,
  category TEXT NOT NULL,
  service_code TEXT NOT NULL,
  main_message TEXT NOT NULL,
  is_top_up_provider INTEGER NOT NULL,
  fee REAL NOT NULL,
  image BLOB NOT NULL,
  is_country_specific_service INTEGER NOT NULL,
  is_category_quick_service INTEGER NOT NULL,
  is_quick_service INTEGER NOT NULL,
  is_transfer_provider INTEGER NOT NULL,
  phone_number TEXT NOT NULL,
  commission_rate REAL NOT NULL,
  voucher_denominations TEXT NOT NULL
);
INSERT INTO services VALUES
  (1, 1, 1, 'Phone number to top up', 'Safaricom Airtime', 'airtime', 'SAF', 'Buy Safaricom airtime', 0, 0, png('2e7d32'), 1, 1, 1, 0, '', 6, ''),
  (2, 1, 1, 'Phone number to top up', 'Airtel Airtime', 'airtime', 'AIRTEL', 'Buy Airtel airtime', 0, 0, png('c62828'), 1, 1, 1, 0, '', 6, ''),
  (3, 1, 1, 'Phone number to top up', 'Telkom Airtime', 'airtime', 'TELKOM', 'Buy Telkom airtime or vouchers', 0, 0, png('1565c0'), 1, 1, 0, 0, '', 5, '50,100,250,500'),
  (5, 2, 1, 'Meter number', 'KPLC Electricity', 'utilities', 'KPLC', 'Buy tokens or pay a power bill', 0, 0, png('f9a825'), 1, 1, 1, 0, '', 2, ''),
  (8, 2, 1, 'Water account number', 'Nairobi Water', 'utilities', 'NCWSC', 'Pay a water bill', 0, 30, png('0277bd'), 1, 1, 0, 0, '', 1.5, ''),
  (9, 3, 1, 'Smart card number', 'DStv', 'internet_tv', 'DSTV', 'Pay a DStv subscription', 0, 0, png('0d47a1'), 1, 1, 1, 0, '', 3, ''),
  (10, 3, 1, 'IUC number', 'GOtv', 'internet_tv', 'GOTV', 'Pay a GOtv subscription', 0, 0, png('ef6c00'), 1, 1, 0, 0, '', 3, ''),
  (11, 3, 1, 'Account number', 'Zuku', 'internet_tv', 'ZUKU', 'Pay a Zuku subscription', 0, 0, png('6a1b9a'), 1, 0, 0, 0, '', 2.5, ''),
  (12, 3, 1, 'Smart card number', 'StarTimes', 'internet_tv', 'STARTIMES', 'Pay a StarTimes subscription', 0, 0, png('ff8f00'), 1, 0, 0, 0, '', 2.5, ''),
  (16, 4, 1, 'NHIF account', 'NHIF', 'others', 'NHIF', 'Pay NHIF contributions', 0, 50, png('00838f'), 1, 1, 1, 0, '', 1, ''),
  (17, 4, 1, 'KRA payment number', 'KRA iTax', 'others', 'KRA', 'Pay taxes', 0, 50, png('5d4037'), 1, 1, 0, 0, '', 0.5, ''),
  (20, 5, 1, 'M-Pesa phone number', 'M-Pesa', 'mobile_money', 'MPESA', 'Load the wallet from M-Pesa', 1, 0, png('43a047'), 1, 0, 0, 0, '', 0, ''),
  (21, 5, 1, 'Airtel Money phone number', 'Airtel Money', 'mobile_money', 'AIRTELMONEY', 'Load the wallet from Airtel Money', 1, 0, png('e53935'), 1, 0, 0, 0, '', 0, ''),
  (22, 5, 1, 'Recipient phone number', 'Send to M-Pesa', 'mobile_money', 'MPESA_B2C', 'Send money to an M-Pesa number', 0, 30, png('1b5e20'), 1, 0, 0, 1, '', 0, ''),
  (23, 5, 1, 'Recipient phone number', 'Wallet Transfer', 'mobile_money', 'WALLET', 'Send money to another agent wallet', 0, 0, png('37474f'), 1, 0, 0, 1, '', 0, '');
